/*
 * Declares consuming member value from a biz content string and a method, uploading an order with
 * a credit amount to WenHeYou, and running a membership points UploadTask that reports success as
 * a boolean.
 */
package com.norsavan.service;

import com.norsavan.model.Organizations;
import com.norsavan.model.UploadTask;
import java.util.Map;

public interface VipConsumeService {

    Map<String, Object> vipConsume(String bizContent, String method);

    void uploadToWenHeYou(String orderType, String billid, String billno, String memberphone, double credit_amount, Organizations organizations);

    boolean memberShipPointsTask(UploadTask task);
}
