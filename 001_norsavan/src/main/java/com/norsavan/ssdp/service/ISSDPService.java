package com.norsavan.ssdp.service;

/**
 * Announces this store server to the cloud KDS (云餐·kds).
 */
public interface ISSDPService {

    /**
     * Runs until the thread is interrupted, sending an alive notice every 30 seconds.
     */
    void ssdpAlive();
}
