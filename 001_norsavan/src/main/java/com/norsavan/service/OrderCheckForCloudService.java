/*
 * Declares one void call, orderCheckToCloud, that takes only a paydate string.
 */
package com.norsavan.service;

public interface OrderCheckForCloudService {

    void orderCheckToCloud(String paydate);
}
