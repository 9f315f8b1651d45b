/*
 * A Runnable task that does one checkout data upload by calling
 * DataToCloudService.uploadDataForCheckOut(false) on whatever thread runs it. The service and both
 * URLs come in through the constructor, and run uses only the service.
 */
package com.norsavan.impl;

import com.norsavan.service.DataToCloudService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUploadServiceImpl implements Runnable {
    private static Logger logger = LoggerFactory.getLogger(DataUploadServiceImpl.class);
    private DataToCloudService dataToCloudService;
    private String webUrl;
    private String gatewayUrl;

    public DataUploadServiceImpl(DataToCloudService dataToCloudService, String webUrl, String gatewayUrl) {
        this.dataToCloudService = dataToCloudService;
        this.webUrl = webUrl;
        this.gatewayUrl = gatewayUrl;
    }
    @Override
    public void run() {
        dataToCloudService.uploadDataForCheckOut(false);
    }
}
