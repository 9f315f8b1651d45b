package com.norsavan.mp.service;

import java.util.List;

public interface MpBilllistService {

    void update(String arg0);

    List<Object> list(String arg0);
}
