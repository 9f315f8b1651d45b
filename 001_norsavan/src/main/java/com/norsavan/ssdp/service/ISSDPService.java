package com.norsavan.ssdp.service;

public interface ISSDPService {

    void ssdpAlive();
}
