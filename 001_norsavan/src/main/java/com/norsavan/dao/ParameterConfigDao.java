package com.norsavan.dao;

import com.norsavan.model.ParameterConfig;
import java.util.List;

public interface ParameterConfigDao extends BaseDao<ParameterConfig> {

    List<ParameterConfig> listByExt2(String group);

    ParameterConfig getOneByKey(String key);

    void syncList(List<ParameterConfig> batch);

    String getPCByExt2ForPaymentchannel();
}
