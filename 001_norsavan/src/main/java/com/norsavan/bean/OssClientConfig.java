package com.norsavan.bean;

import lombok.Data;
import org.apache.commons.lang.StringUtils;

/**
 * OSS connection settings read from the "oss" parameter group.
 */
@Data
public class OssClientConfig {

    private String accessKeyId;
    private String accessKeySecret;
    private String endpointOut;
    private String bucket;
    private String endpointInner;

    /**
     * True when the values that building a client and uploading need (key id, key secret, outer
     * endpoint and bucket) are all filled.
     */
    public boolean validate() {
        return StringUtils.isNotBlank(accessKeyId) && StringUtils.isNotBlank(accessKeySecret)
                && StringUtils.isNotBlank(endpointOut) && StringUtils.isNotBlank(bucket);
    }
}
