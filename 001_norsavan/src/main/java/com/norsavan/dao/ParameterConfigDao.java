/*
 * Adds ParameterConfig reads by ext2 or by key, an argument-free read, and a sync of a whole list.
 */
package com.norsavan.dao;

import com.norsavan.model.ParameterConfig;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface ParameterConfigDao extends BaseDao<ParameterConfig> {

    List<ParameterConfig> listByExt2(String ext2);

    ParameterConfig getOneByKey(String key);

    void syncList(@Param("batch") List<ParameterConfig> batch);

    List<ParameterConfig> getPCByExt2ForPaymentchannel();
}
