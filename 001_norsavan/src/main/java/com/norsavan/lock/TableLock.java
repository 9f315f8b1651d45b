/*
 * Keeps a non-blocking lock per table number in a shared map; a key that is present means the
 * table is locked. tryLock refuses a table that is already locked, and unlock or isLock then act
 * on that same key.
 */
package com.norsavan.lock;

import com.norsavan.common.SynchronizedHashMapWithRWLock;

/**
 * 餐桌锁
 */
public class TableLock {

    private final SynchronizedHashMapWithRWLock tableNoLock = new SynchronizedHashMapWithRWLock();

    private static final TableLock INSTANCE = new TableLock();

    public static TableLock getInstance() {
        return INSTANCE;
    }

    private TableLock() {
    }

    /**
     * Synchronized so that the check and the put happen as one step, and two callers can never
     * both get true for the same table.
     */
    public synchronized boolean tryLock(String tableNo) {
        if (tableNoLock.containsKey(tableNo)){
            return false;
        }
        tableNoLock.put(tableNo,tableNo);
        return true;
    }

    /**
     * Passes expire through to the map's put.
     */
    public synchronized boolean tryLock(String tableNo,long expire) {
        if (tableNoLock.containsKey(tableNo)){
            return false;
        }
        tableNoLock.put(tableNo,tableNo,expire);
        return true;
    }


    public void unlock(String tableNo) {
        tableNoLock.remove(tableNo);
    }

    public boolean isLock(String tableNo){
        return tableNoLock.containsKey(tableNo);
    }


}
