/*
 * Declares one void call taking a bill id, pay time, web address, ognid and ognno, so any outcome
 * shows only as a side effect.
 */
package com.norsavan.service;

public interface BillCheckOutCounterThreadService {

    void billCheckOutCounterThread(String billid, String paytime, String webAdd, int ognid, String ognno);
}
