/*
 * Handles requests that set or read switch values through SwitchControlDao and wraps each outcome
 * in a map with a "code" and a "msg". setSwitchControl lets only one update run at a time across
 * the application, using a static flag checked under a static lock, and answers any concurrent
 * caller with a busy reply. It looks up the key, then reuses the stored uuid or creates a new one
 * before saving. getSwitchControl returns the stored bean inside a one-element list.
 */
package com.norsavan.impl;

import com.norsavan.bean.SwitchControlBean;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.SwitchControlDao;
import com.norsavan.service.SwitchControlService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 专门开关控制
 *
 */
@Service
public class SwitchControlServiceImpl implements SwitchControlService {
    @Autowired
    private SwitchControlDao switchControlDao;
    /**
     * Both fields are static, so all instances share one guard, and handleFlag is read or changed
     * only while holding syncObj.
     */
    private static Object syncObj = new Object();
    private static boolean handleFlag = false;

    /**
     * <p>1. 设置开关，插入新增或者修改已创建的数据</p>
     * <p>2. 用uuid区别操作新增或者修改</p>
     *
     * @param reqMap 请求参数
     * @return 修改是否成功
     */
    @Override
    @NotTransactional
    public Map<String, Object> setSwitchControl(Map<String, Object> reqMap) {
        final Map<String, Object> resultMap = new HashMap<>();
        // The guard does not block: a caller that arrives while another update runs gets the busy
        // reply at once instead of waiting.
        synchronized (syncObj) {
            if (handleFlag) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Thesystemisbusy,pleasetryagain", null);
                    }
                });
                // This return comes before the try, so the finally does not clear the flag still
                // owned by the running caller.
                return resultMap;
            } else {
                handleFlag = true;
            }
        }
        try {
            //先查询有没有此开关的数据
            if (reqMap.isEmpty()) {
                // An empty request returns inside the try, so the finally still clears handleFlag.
                resultMap.put("code", "requestparametererror");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("requestparametererror", null);
                    }
                });
                return resultMap;
            }
            // Only the first entry in the map's iteration order is used; for example, {"k1": "1"}
            // gives fkey "k1" and fvalue 1.
            Map.Entry<String, Object> entry = reqMap.entrySet().iterator().next();
            //传递过来的就俩元素，一个key，一个value
            String fkey = entry.getKey();
            // A null or non-integer value throws here, and the finally still releases the flag.
            int fvalue = Integer.parseInt(entry.getValue().toString());
            SwitchControlBean switchControlBean = switchControlDao.getSwitchControlB(fkey);
            // An existing row keeps its uuid so the save targets it, and otherwise a random uuid
            // is made; either way the uuid is also written into the caller's reqMap.
            if (switchControlBean != null) {//存在数据
                reqMap.put("uuid", switchControlBean.getUuid());
            } else {//插入数据
                reqMap.put("uuid", UUID.randomUUID().toString());
            }
            //专门改SwitchControl
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put("uuid", reqMap.get("uuid"));
            valueMap.put("fkey", fkey);
            valueMap.put("fvalue", fvalue);

            // Any positive row count counts as success, and zero reports failure with code "1".
            int rows = switchControlDao.setSwitchControlB(valueMap);
            if (rows > 0) {
                resultMap.put("code", "0");
                // The message text is the key of a one-entry map whose value is null.
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
            } else {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Operationfailed", null);
                    }
                });
            }
        } finally {
            synchronized (syncObj) {
                handleFlag = false;
            }
        }
        return resultMap;
    }

    /*
     * 获取所有开关的状态
     */
    @Override
    public Map<String, Object> getSwitchControl(Map<String, Object> reqMap) {
        final Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        // reqMap is never read here, and the DAO gives back a single bean or null.
        SwitchControlBean switchControlBean = switchControlDao.getSwitchControl();

        List<SwitchControlBean> switchControlBeanList = new ArrayList<>();
        if (switchControlBean != null) {
            switchControlBeanList.add(switchControlBean);
            resultMap.put("list", switchControlBeanList);
        } else {
            // When nothing is stored, an empty bean is listed, so "list" always holds exactly one
            // element.
            switchControlBeanList.add(new SwitchControlBean());
            resultMap.put("list", switchControlBeanList);
        }
        return resultMap;
    }
}
