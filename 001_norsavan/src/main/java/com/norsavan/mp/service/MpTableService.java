package com.norsavan.mp.service;

import java.util.List;

public interface MpTableService {

    Integer count(String arg0);

    List<Object> list(String arg0);
}
