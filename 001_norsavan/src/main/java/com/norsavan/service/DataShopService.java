package com.norsavan.service;

public interface DataShopService {

    void checkDataShop(String path);
}
