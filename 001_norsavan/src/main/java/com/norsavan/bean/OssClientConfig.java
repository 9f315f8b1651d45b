package com.norsavan.bean;

import lombok.Data;

@Data
public class OssClientConfig {

    private String accessKeyId;
    private String accessKeySecret;
    private String endpointOut;
    private String bucket;
    private String endpointInner;
}
