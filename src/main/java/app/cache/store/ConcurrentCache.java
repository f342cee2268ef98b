package app.cache.store;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Unbounded, thread-safe in-memory cache backed by a ConcurrentHashMap.
 *
 * @param <T> entity type held by this store
 */
public class ConcurrentCache<T> extends ConcurrentHashMap<Object, T> implements Cache<T> {

	/**
	 * ConcurrentHashMap rejects null keys and values.
	 */
	@Override
	public void store(Object key, T value) {
		put(key, value);
	}

	@Override
	public T fetch(Object key) {
		return get(key);
	}

	/**
	 * Overrides ConcurrentHashMap's legacy contains, which tests values; this one tests keys.
	 */
	@Override
	public boolean contains(Object key) {
		return containsKey(key);
	}
}
