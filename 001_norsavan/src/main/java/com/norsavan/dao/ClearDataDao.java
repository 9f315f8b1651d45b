/*
 * Data clearing: an int check that takes a time string, and a clear that takes a date string.
 */
package com.norsavan.dao;

public interface ClearDataDao {

    int isClear(String gtime);

    void clearData(String date);
}
