package com.norsavan.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A string-keyed map guarded by a read-write lock, used to mark tables as busy. An entry may carry
 * an expiry time; an expired entry counts as absent and is dropped when next looked at. SYNC_HASHMAP
 * is the shared instance for the later-pay orders.
 */
public class SynchronizedHashMapWithRWLock {

	public static final SynchronizedHashMapWithRWLock SYNC_HASHMAP = new SynchronizedHashMapWithRWLock();

	private final Map<String, ExpiredData> map = new HashMap<>();

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * 带过期时间的值；expireTime为0表示不过期
	 */
	public static class ExpiredData {

		private final Object value;

		private final long expireTime;

		public ExpiredData(Object value) {
			this.value = value;
			this.expireTime = 0;
		}

		/**
		 * @param expire 有效时长（毫秒）
		 */
		public ExpiredData(Object value, long expire) {
			this.value = value;
			this.expireTime = System.currentTimeMillis() + expire;
		}

		boolean isExpired() {
			return expireTime != 0 && System.currentTimeMillis() > expireTime;
		}
	}

	public boolean containsKey(String key) {
		lock.readLock().lock();
		try {
			ExpiredData data = map.get(key);
			if (data == null) {
				return false;
			}
			if (!data.isExpired()) {
				return true;
			}
		} finally {
			lock.readLock().unlock();
		}
		// 已过期，移除
		lock.writeLock().lock();
		try {
			ExpiredData data = map.get(key);
			if (data != null && data.isExpired()) {
				map.remove(key);
				return false;
			}
			return data != null;
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void put(String key, ExpiredData data) {
		lock.writeLock().lock();
		try {
			map.put(key, data);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void put(String key, String value) {
		put(key, new ExpiredData(value));
	}

	/**
	 * @param expire 有效时长（毫秒）
	 */
	public void put(String key, String value, long expire) {
		put(key, new ExpiredData(value, expire));
	}

	public void remove(String key) {
		lock.writeLock().lock();
		try {
			map.remove(key);
		} finally {
			lock.writeLock().unlock();
		}
	}
}
