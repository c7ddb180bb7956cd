/*
 * Gives each key its own reentrant lock, made on the first lock(key) under the map's monitor; the
 * wait itself happens outside that monitor, so different keys never block each other.
 */
package com.torvero.ichat.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 按键加锁: 同一键同时只有一个线程持有,同一线程可重入
 */
public class KeyedLock<K> {
	private final Map<K, ReentrantLock> mLocks = new HashMap<K, ReentrantLock>();

	public void lock(K key) {
		ReentrantLock lock;
		synchronized (mLocks) {
			lock = mLocks.get(key);
			if (lock == null) {
				lock = new ReentrantLock();
				mLocks.put(key, lock);
			}
		}
		lock.lock();
	}

	public void unlock(K key) {
		ReentrantLock lock;
		synchronized (mLocks) {
			lock = mLocks.get(key);
		}
		lock.unlock();
	}
}
