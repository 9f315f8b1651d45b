/*
 * Declares a key lookup for ParameterConfig plus typed reads of an OssClientConfig and a bill
 * upload mode string.
 */
package com.norsavan.service;

import com.norsavan.bean.OssClientConfig;
import com.norsavan.model.ParameterConfig;

public interface ParameterConfigService {

    ParameterConfig getOneByKey(String key);

    OssClientConfig queryOssConfig();

    String queryBillUploadMode();
}
