/*
 * Copies the global member tag list from a remote membership service into the database and serves
 * the stored list back. The public tagsUpdate holds a shared lock and checks the cached system
 * setting. It then fetches every page of tags and replaces the stored set by deleting all rows and
 * inserting the fetched list. tagsGet reads the stored tags into a response map whose code is "0".
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.Utils;
import com.norsavan.dao.VipTagDao;
import com.norsavan.enumeration.VipEnum;
import com.norsavan.model.VipTag;
import com.norsavan.service.CacheService;
import com.norsavan.service.VipConsumeService;
import com.norsavan.service.VipTagService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class VipTagServiceImpl implements VipTagService {

    /**
     * 日志
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private VipTagDao vipTagDao;
    @Autowired
    private VipConsumeService vipConsumeService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * Static, so every instance shares one lock and overlapping updates run one at a time.
     */
    private static Object LOCK = new Object();

    @Override
    public void tagsUpdate() {
        synchronized (LOCK) {
            logger.info("更新会员全局标签Start..");
            // Continues only when getYzorWeish equals one of the two VipEnum values; otherwise
            // nothing is fetched or changed.
            if (VipEnum.ACEWILL_NORMAL.getValue() != cacheService.getYzorWeish() &&
                    VipEnum.ACEWILL_YOUTH.getValue() != cacheService.getYzorWeish()) {
                logger.info("更新会员全局标签End..未开启微生活会员系统");
                return;
            }
            List<VipTag> vipTags = this.getVipTagsFromAceWill();
            // An empty result, including a failed fetch, leaves the stored tags as they are.
            if (!Utils.isListNull(vipTags)) this.tagsUpdate(vipTags);
            logger.info("更新会员全局标签End..");
        }
    }

    /***
     * 从微生活更新标签信息
     */
    List<VipTag> getVipTagsFromAceWill() {
        List<VipTag> vipTags = new ArrayList<>();
        Map<String, Integer> tagsReq = new HashMap<>();
        List<VipTag> tags;
        int pageNo = 0;
        do {
            tags = new ArrayList<>();
            // Pre-increment makes the first request page 1.
            tagsReq.put("page", ++pageNo);
            try {
                JSONObject vipRes = JSON.parseObject(JSON.toJSONString(
                        vipConsumeService.vipConsume(JSON.toJSONString(tagsReq), "tagGlobelist")));
                // A missing level in this chain or a parse error throws and lands in the catch.
                tags.addAll(JSONArray.parseArray(vipRes.getJSONObject("list").getJSONObject("res").getString("list"), VipTag.class));
            } catch (Exception e) {
                logger.info("微生活返回值不正确，无法保存标签信息");
                // Drops pages already fetched, so a partial list never replaces the stored tags.
                vipTags.clear();
                return vipTags;
            }
            if (!Utils.isListNull(tags)) vipTags.addAll(tags);
        } while (tags.size() >= 50);
        return vipTags;
    }

    /**
     * 更新会员全局标签到数据库
     */
    @Transactional(rollbackFor = Exception.class)
    void tagsUpdate(List<VipTag> vipTags) {
        new TransactionTemplate(transactionManager).execute(status -> {
            vipTagDao.tagsDelete();
            vipTagDao.tagsUpdate(vipTags);
            return null;
        });
    }

    /**
     * 获取会员全局标签
     */
    public Map<String, Object> tagsGet() {
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resMap.put("list", vipTagDao.tagsGet());
        return resMap;
    }
}
