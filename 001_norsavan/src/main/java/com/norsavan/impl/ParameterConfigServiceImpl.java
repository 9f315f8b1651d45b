/*
 * Reads parameter rows through ParameterConfigDao and turns some of them into typed settings.
 * queryOssConfig builds on listByGroup, and queryBillUploadMode builds on getOneByKey. syncList
 * writes rows back in fixed-size batches inside one transaction, and getPCByExt2ForPaymentchannel
 * wraps a DAO query in a code/msg/list map.
 */
package com.norsavan.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.PageUtil;
import cn.hutool.core.util.StrUtil;

import com.norsavan.bean.OssClientConfig;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.ParameterConfigDao;
import com.norsavan.model.ParameterConfig;
import com.norsavan.service.ParameterConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 参数配置服务类
 **/
@Service
public class ParameterConfigServiceImpl implements ParameterConfigService {

  /**
   * 每次同步的数据条数
   */
  private static final int SYNC_BATCH_SIZE = 10;

  @Resource
  private ParameterConfigDao parameterConfigDao;

  /**
   * Returns an empty list for a null or empty group and when the DAO yields null, so callers can
   * iterate without a null check.
   */
  public List<ParameterConfig> listByGroup(String group) {
    if (StrUtil.isEmpty(group)) {
      return new ArrayList<>(0);
    }

    List<ParameterConfig> list = parameterConfigDao.listByExt2(group);
    if (list == null) {
      list = new ArrayList<>(0);
    }

    return list;
  }

  @Override
  @NotTransactional
  public ParameterConfig getOneByKey(String key) {
    // A null or empty key returns null without querying the DAO.
    if (StrUtil.isEmpty(key)) {
      return null;
    }

    return this.parameterConfigDao.getOneByKey(key);
  }

  /**
   * All batches share one transaction, so when invoked through the Spring proxy a RuntimeException
   * in a later batch also rolls back the batches already written.
   */
  @Transactional(rollbackFor = RuntimeException.class)
  public void syncList(List<ParameterConfig> list) {
    if (CollUtil.isEmpty(list)) {
      return;
    }

    int total = list.size();
    // Example: 23 rows give 3 pages covering indexes 0-9, 10-19 and 20-22; Math.min caps the last
    // end at 23 rather than 30, which subList would reject.
    int pages = PageUtil.totalPage(total, SYNC_BATCH_SIZE);
    for (int i = 0; i < pages; i++) {
      int start = i * SYNC_BATCH_SIZE;
      int end = Math.min((start + SYNC_BATCH_SIZE), total);
      List<ParameterConfig> batch = list.subList(start, end);
      this.parameterConfigDao.syncList(batch);
    }
  }

  @NotTransactional
  @Override
  public OssClientConfig queryOssConfig() {
    List<ParameterConfig> list = listByGroup("oss");
    if (CollUtil.isEmpty(list)) {
      return null;
    }

    OssClientConfig config = new OssClientConfig();
    for (ParameterConfig parameterConfig : list) {
      String key = parameterConfig.getKey();
      if (StrUtil.isEmpty(key)) {
        continue;
      }

      // Matching is case-sensitive, unknown keys are ignored, and a repeated key overwrites the
      // value set by an earlier row.
      switch (key) {
        case "oss_accesskeyid":
          config.setAccessKeyId(parameterConfig.getValue());
          break;
        case "oss_accesskeysecret":
          config.setAccessKeySecret(parameterConfig.getValue());
          break;
        case "oss_ossbucketurl":
          config.setBucket(parameterConfig.getValue());
          break;
        case "oss_endpoint":
          config.setEndpointInner(parameterConfig.getValue());
          break;
        case "oss_outendpoint":
          config.setEndpointOut(parameterConfig.getValue());
          break;
        default:
      }
    }

    return config;
  }
  @NotTransactional
  @Override
  public String queryBillUploadMode() {
    // Falls back to "0" when the key has no row, its value is empty, or it is anything other than
    // "0" or "1", so a stored "2" yields "0".
    ParameterConfig config = getOneByKey("order_osstype");
    if (config == null) {
      return "0";
    }

    String mode = config.getValue();
    if (StrUtil.isEmpty(mode)) {
      return "0";
    }

    if (!"0".equals(mode) && !"1".equals(mode)) {
      return "0";
    }

    return mode;
  }

  public Map<String, Object> getPCByExt2ForPaymentchannel() {
    Map<String, Object> resultMap = new HashMap<>();

    // The code is always "0", and the DAO result goes under "list" as returned.
    resultMap.put("code", "0");
    resultMap.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});
    resultMap.put("list", parameterConfigDao.getPCByExt2ForPaymentchannel());

    return resultMap;
  }
}
