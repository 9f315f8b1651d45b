package com.norsavan.service;

public interface BillCheckOutCounterThreadService {

    void billCheckOutCounterThread(int billid, String paytime, String webAdd, int ognid, String ognno);
}
