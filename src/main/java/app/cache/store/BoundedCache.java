package app.cache.store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounded in-memory cache backed by a LinkedHashMap in insertion order.
 *
 * <p>The earliest inserted entries are evicted once the size exceeds maxSize.
 * Not thread-safe — callers requiring concurrent access should use ConcurrentCache.
 *
 * @param <T> entity type held by this store
 */
public class BoundedCache<T> extends LinkedHashMap<Object, T> implements Cache<T> {

    private final int maxSize;

    public BoundedCache() {
        this(50_000);
    }

    public BoundedCache(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public void store(Object key, T value) {
        // Replacing an existing key keeps its original eviction position.
        put(key, value);
    }

    @Override
    public T fetch(Object key) {
        return get(key);
    }

    @Override
    public boolean contains(Object key) {
        return containsKey(key);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, T> eldest) {
        // Runs after each put; returning true drops the earliest inserted entry, so a maxSize of
        // zero or less keeps nothing.
        return size() > maxSize;
    }
}
