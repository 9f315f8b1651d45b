/*
 * Hands out named locks that release themselves after a set time. getLock creates one QueueLock
 * per name on first use. lock stores a fresh random id for the calling thread in a thread-local
 * and waits for that lock's single permit. unlock releases only while that id is still the holder,
 * so lock and unlock must run on the same thread for the manual release to match. A shared
 * scheduled executor also releases each acquired lock once its hold time has passed.
 */
package com.norsavan.lock;

import cn.hutool.core.util.IdUtil;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class FairTaskLock {

    private final static Logger log = Logger.getLogger(FairTaskLock.class.getName());

    private static final long TIMEOUT = 25000;

    private final static long LOCK_TIME = 5000;

    private final ThreadPoolExecutor executor;

    private final Map<String, QueueLock> lockMap;

    private final ThreadLocal<String> lockIdHolder;

    /**
     * Uses a 5000 ms hold time and waits at most 25000 ms for the permit.
     */
    public boolean lock(String name) {
        return lock(name, LOCK_TIME, TIMEOUT);
    }

    public boolean lock(String name, long lockTime, long timeout) {
        QueueLock lock = getLock(name);
        String lockId = IdUtil.simpleUUID();
        // The id is stored before the attempt, so after a failed lock, unlock finds no matching
        // holder and only clears the thread-local.
        lockIdHolder.set(lockId);
        return lock.lock(lockId, lockTime, timeout);
    }

    public void unlock(String name) {
        QueueLock lock = getLock(name);
        String lockId = lockIdHolder.get();
        // There is nothing to release if this thread never called lock or has already unlocked.
        if (StringUtils.isEmpty(lockId)) {
            return;
        }
        try {
            lock.unlock(lockId);
        } finally {
            lockIdHolder.remove();
        }
    }

    /**
     * Synchronized so that two threads asking for a new name at the same time get the same
     * QueueLock instead of each creating one.
     */
    private synchronized QueueLock getLock(String name) {
        QueueLock lock = lockMap.get(name);
        if (lock == null) {
            lock = new QueueLock(executor);
            lockMap.put(name, lock);
            return lock;
        }
        return lock;
    }

    private final static FairTaskLock singleton = new FairTaskLock(2);

    private FairTaskLock(int initSize) {
        // Two core threads run the timed releases, and CallerRunsPolicy runs a rejected task in
        // the thread that submitted it.
        this.executor = new ScheduledThreadPoolExecutor(initSize,
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.CallerRunsPolicy());
        this.lockMap = new ConcurrentHashMap<>(initSize);
        this.lockIdHolder = new ThreadLocal<>();
    }

    public static FairTaskLock getInstance() {
        return singleton;
    }

    private static class QueueLock {

        private final static int PERMITS = 1;

        /**
         * With a capacity of one the queue acts as a single permit, and fair mode hands it to
         * waiting offer calls in arrival order.
         */
        private final ArrayBlockingQueue<Integer> queue = new ArrayBlockingQueue<>(PERMITS, true);

        private volatile String lockedId = "";

        private final ThreadPoolExecutor executor;

        public QueueLock(ThreadPoolExecutor executor) {
            this.executor = executor;
        }

        public boolean lock(String lockedId, long lockTime, long timeout) {
            boolean result;
            try {
                result = queue.offer(PERMITS, timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                return false;
            }
            if (!result) {
                return false;
            }
            this.lockedId = lockedId;
            ((ScheduledThreadPoolExecutor) executor).schedule(() -> unlock(lockedId), lockTime, TimeUnit.MILLISECONDS);
            return true;
        }

        public synchronized void unlock(String lockedId) {
            // A late manual or scheduled release for an earlier id leaves the current holder
            // untouched; the method is synchronized so the check and the release happen as one
            // step.
            if (!lockedId.equals(this.lockedId)) {
                return;
            }
            this.lockedId = "";
            queue.poll();
        }

        private void clear(String lockedId, long lockTime) {
            try {
                Thread.sleep(lockTime);
                unlock(lockedId);
            } catch (InterruptedException interruptedException) {
                log.info("清理失败");
            }
        }
    }

}
