/*
 * Serves base-station records, and most methods hand their call straight to the base-station DAO.
 * The two paged searches put paging keys into the caller's conditions map. They ask the DAO for a
 * total that is stored on the pager, then read the page with the same map. getListByIp is the one
 * method with its own logic. It reads the global parameter flags once, builds a bean for each
 * station found for the given IPs with its meal-order and KDS rows, and wraps the beans in a
 * code/msg/list result map with a supply-chain flag.
 */
package com.norsavan.impl;

import com.norsavan.bean.OgnBaseStationBean;
import com.norsavan.common.DataPager;
import com.norsavan.dao.OgnbasestationDao;
import com.norsavan.dao.OgnbasestationmealorderDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PrinterslocDao;
import com.norsavan.model.Ognbasestation;
import com.norsavan.model.Ognbasestationmealorder;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.service.CacheService;
import com.norsavan.service.OgnbasestationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * OgnbasestationSerivce的实现类
 */

@Service
public class OgnbasestationServiceImpl implements OgnbasestationService {

    /**
     * Keyed on the service interface rather than this class; in this class only getListByIp writes
     * to it, logging the supply-chain flag it returns.
     */
    Logger log = LoggerFactory.getLogger(OgnbasestationService.class);

    @Autowired
    private OgnbasestationDao ognbasestationDao;

    @Autowired
    private OgnbasestationmealorderDao ognbasestationmealorderDao;


    @Autowired
    private PrinterslocDao printerslocDao;

    @Autowired
    private ParametersettingDao parametersettingDao;

    /**
     * Supplies both the cached parameter setting, which decides the KDS switch per station, and
     * the cached configure, which holds the supply-chain flag read in getListByIp.
     */
    @Autowired
    private CacheService cacheService;


    /**
     * 通过主键获得基站对象
     *
     * @param basestationid
     * @return
     */
    @Override
    public Ognbasestation get(int basestationid) {
        return ognbasestationDao.get(basestationid);
    }

    /**
     * 通过所在机构ID获得基站列表
     *
     * @param ognid
     * @return
     */
    @Override
    public List<Ognbasestation> getByOgnid(int ognid) {
        return ognbasestationDao.getByOgnid(ognid);
    }

    /**
     * 通过所在机构ID获得基站对应的打印机机构表
     *
     * @param ognid
     * @return
     */
    @Override
    public List<Organizations> getOrganizationsByOgnid(int ognid) {
        return ognbasestationDao.getOrganizationsByOgnid(ognid);
    }

    /**
     * 获得所有基站记录列表
     *
     * @return
     */
    @Override
    public List<Ognbasestation> getAll() {
        return ognbasestationDao.getAll();
    }

    /**
     * 插入一条记录
     *
     * @param ognbasestation
     * @return
     */
    @Transactional
    @Override
    public int insert(Ognbasestation ognbasestation) {
        int result = 0;
        // Runs inside a Spring transaction, so a runtime exception thrown by the DAO rolls the
        // insert back.
        result = ognbasestationDao.insert(ognbasestation);
        return result;
    }

    /**
     * 选择性插入一条记录（只对非null属性有效）
     *
     * @param ognbasestation
     * @return
     */
    @Override
    public int insertSelective(Ognbasestation ognbasestation) {
        return ognbasestationDao.insertSelective(ognbasestation);
    }

    /**
     * 修改一条记录
     *
     * @param ognbasestation
     * @return
     */
    @Override
    public int update(Ognbasestation ognbasestation) {
        int result = 0;
        result = ognbasestationDao.update(ognbasestation);
        return result;
    }

    /**
     * 选择性修改一条记录
     *
     * @param ognbasestation
     * @return
     */
    @Override
    public int updateSelective(Ognbasestation ognbasestation) {
        return ognbasestationDao.updateSelective(ognbasestation);
    }

    /**
     * 分页显示基站列表
     *
     * @param conditions 动态参数
     * @param pager      分页参数
     * @return
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @Override
    public List<Ognbasestation> searchPage(Map<String, Object> conditions, DataPager pager) {
        // rowStart and pageSize are written into the caller's own map, so the caller sees these
        // keys afterwards, and the count query and the page query both read the same filters.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());

        // The total is stored on the pager before the page is fetched so the caller can work out
        // page numbers; REQUIRES_NEW runs both queries in a fresh transaction, suspending any the
        // caller has open.
        int rowCount = ognbasestationDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);

        List<Ognbasestation> list = ognbasestationDao.searchPage(conditions);
        return list;
    }

    /**
     * 分页显示基站列表（关键字搜索）
     *
     * @param conditions 动态参数
     * @param pager      分页参数
     * @return
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @Override
    public List<Ognbasestation> searchPageByKeywords(Map<String, Object> conditions, DataPager pager) {
        // Same sequence as searchPage, but against the keyword count and keyword page queries.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());

        int rowCount = ognbasestationDao.searchPageByKeywordsCount(conditions);
        pager.setRowCount(rowCount);

        List<Ognbasestation> list = ognbasestationDao.searchPageByKeywords(conditions);
        return list;
    }

    /**
     * 启用
     *
     * @param basestationid
     * @return
     */
    @Override
    public int setEnable(int basestationid) {
        return ognbasestationDao.setEnable(basestationid);
    }

    /**
     * 禁用
     *
     * @param basestationid
     * @return
     */

    @Override
    public int setDisable(int basestationid) {
        return ognbasestationDao.setDisable(basestationid);
    }


    /**
     * 删除基站
     *
     * @param basestationid
     * @return
     */
    @Transactional
    @Override
    public int delete(int basestationid) {
        // Returns 99 when no station has this id, so a caller can tell a missing station apart
        // from the DAO's result; otherwise the id goes to logicDel within this transaction.
        Ognbasestation basestation = this.ognbasestationDao.get(basestationid);
        if (basestation == null) {
            return 99;
        } else {
            return this.ognbasestationDao.logicDel(basestationid);
        }

    }

    /**
     * Builds the setup response for terminals at the given IPs: one bean per matching station,
     * each carrying the shared flags and its order rows.
     */
    @Override
    public Map<String, Object> getListByIp(List<String> computerips) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<OgnBaseStationBean> resultList = new ArrayList<OgnBaseStationBean>();
        List<Ognbasestation> list = new ArrayList<Ognbasestation>();
        list = this.ognbasestationDao.getListByIp(computerips);
        //是否开台点单 0：否  1：是
        int isopentable = 1;
        //自动打印顾客联  0：否  1：是
        int printcustomerorrecoverflag = 1;

        // Both flags default to 1 and keep that value when there are no parameter rows; when rows
        // exist only the first one is read.
        List<Parametersetting> parametersettings = this.parametersettingDao.getAll();
        if (parametersettings != null && parametersettings.size() != 0) {
            isopentable = parametersettings.get(0).getIsopentable();
            printcustomerorrecoverflag = parametersettings.get(0).getPrintcustomerorrecoverflag();
        }

        // Each station found for the IPs yields exactly one bean in resultList, in the order the
        // DAO returned them.
        for (Ognbasestation ognbasestation : list) {
            List<Ognbasestationmealorder> mealorderlist = new ArrayList<Ognbasestationmealorder>();
            List<Ognbasestationmealorder> kdslist = new ArrayList<>();
            OgnBaseStationBean model = new OgnBaseStationBean();
            model.setBasestationno(ognbasestation.getBasestationno());
            model.setBasestationtype(ognbasestation.getBasestationtype());
            model.setPorttype(ognbasestation.getPorttype());
            model.setPort(ognbasestation.getPort());
            model.setIsopentable(isopentable);
            model.setPrintcustomerorrecoverflag(printcustomerorrecoverflag);
            // The KDS switch comes from the cached setting, not the DAO list above, and it is read
            // again for each station. kdsstartup is 1 only when kds is 1 and kdstype is 2. For
            // example, kds=1 and kdstype=1 gives 0, and a missing cached setting also gives 0.
            Parametersetting parametersetting = this.cacheService.getParameterSetting();
            if (parametersetting != null) {
                // 自动K服开关(kds) 0为关闭  1为开启
                model.setKdsstartup(Objects.equals(parametersetting.getKds(), 1)
                        && Objects.equals(parametersetting.getKdstype(), 2) ? 1 : 0);
            } else {
                model.setKdsstartup(0);
            }

            // The station number is stamped on each ordinary order row, and the list the DAO
            // returned is then extended in place with the KDS rows.
            mealorderlist = this.ognbasestationmealorderDao.getByBasestationid(ognbasestation.getBasestationid());
            for (Ognbasestationmealorder ognbasestationmealorder : mealorderlist) {
                ognbasestationmealorder.setBasestationno(ognbasestation.getBasestationno());
            }
            // KDS rows get the station's number and KDS parameters and zdtype "C", and are
            // appended after the ordinary rows, so one list carries both kinds and zdtype tells
            // them apart.
            kdslist = this.ognbasestationmealorderDao.getKdsByBasestationid(ognbasestation.getBasestationid());
            if (kdslist != null && kdslist.size() > 0) {
                for (Ognbasestationmealorder ognbasestationmealorder : kdslist) {
                    ognbasestationmealorder.setBasestationno(ognbasestation.getBasestationno());
                    ognbasestationmealorder.setKdsparameters(ognbasestation.getKdsparameters());
                    ognbasestationmealorder.setZdtype("C");
                    mealorderlist.add(ognbasestationmealorder);
                }
            }
            model.setMealorderlist(mealorderlist);

            resultList.add(model);
        }

        // Code "0" and a msg map holding a message key with a null value form the success
        // envelope; getPackageDetail in the package service returns the same shape.
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resultMap.put("list", resultList);

        // The flag is parsed from the cached configure string. A null configure, or a null or
        // empty value, gives 0; a string that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        if (cacheService.getConfigure() != null && cacheService.getConfigure().getLogisticsisopen() != null && !cacheService.getConfigure().getLogisticsisopen().equals("")) {
            resultMap.put("logisticsisopen", Integer.parseInt(cacheService.getConfigure().getLogisticsisopen()));
        } else {
            resultMap.put("logisticsisopen", 0);
        }
        log.info("供应链是否启动logisticsisopen" + resultMap.get("logisticsisopen"));
        return resultMap;
    }

    @Override
    public int isExist(Map<String, Object> conditions) {
        // The conditions map goes to the DAO unchanged, and its int result is returned as is.
        return this.ognbasestationDao.isExist(conditions);
    }

    @Override
    public String getMaxNo(int ognid) {
        // The DAO's result for this organization is returned as a String, unchanged.
        return this.ognbasestationDao.getMaxNo(ognid);
    }


}
