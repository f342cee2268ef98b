package app.cache.store;

/**
 * Minimal storage abstraction: a keyed store of entity values.
 *
 * <p>A cache is a dumb map — it holds whatever was stored and nothing more.
 *
 * @param <T> the entity type held by this cache
 */
public interface Cache<T> {

	/**
	 * Stores the given value under the given key, replacing any existing entry.
	 *
	 * @param key key to store under (must be hashable and equals-comparable)
	 * @param value value to store
	 */
	void store(Object key, T value);

	/**
	 * Retrieves the value stored under the given key.
	 *
	 * @param key key to look up
	 * @return stored value, or {@code null} if absent
	 */
	T fetch(Object key);

	/**
	 * Tests whether an entry exists for the given key.
	 *
	 * @param key key to test
	 * @return true if present, false otherwise
	 */
	boolean contains(Object key);

	/**
	 * Tests whether this cache holds no entries.
	 *
	 * @return true if empty, false otherwise
	 */
	boolean isEmpty();
}
