/*
 * Holds a map from generic keys to arbitrary values inside a CacheBean; each access locks on the
 * map itself, so concurrent calls do not interleave.
 */
package ctrip.android.basebusiness.pagedata;

import java.util.HashMap;

/**
 * 缓存基类
 */
public class BasicRepertoryCache<K> extends CacheBean {

	/**
	 * Key-Value Map
	 */
	private HashMap<K, Object> attributeMap;
	
	public BasicRepertoryCache() {
		super();
		
		// The map is created once and never replaced, so it can serve as the lock object.
		attributeMap = new HashMap<K, Object>(16);
	}
	
	public void clear() {
		synchronized (attributeMap) {
			attributeMap.clear();
		}
	}

	public boolean contains(K key) {
		synchronized (attributeMap) {
			return attributeMap.containsKey(key);
		}
	}

	public Object get(K key) {
		synchronized (attributeMap) {
			// Returns null both for an absent key and for a key mapped to null.
			if(attributeMap.containsKey(key)) {
				return attributeMap.get(key);
			}
			return null;
		}
	}

	public void put(K key, Object object) {
		synchronized (attributeMap) {
			attributeMap.put(key, object);
		}
	}

	public void remove(K key) {
		synchronized (attributeMap) {
			if(attributeMap.containsKey(key)) {
				attributeMap.remove(key);
			}
		}
	}

}
