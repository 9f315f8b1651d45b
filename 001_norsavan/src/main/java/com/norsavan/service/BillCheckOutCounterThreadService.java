package com.norsavan.service;

import com.norsavan.model.Organizations;

public interface BillCheckOutCounterThreadService {

    void billCheckOutCounterThread(int billid, String paytime, String webAdd, int ognid, String ognno);

    String billCheckOutCounterThread(String billid, String arg1, String webUrl, Organizations organizations);
}
