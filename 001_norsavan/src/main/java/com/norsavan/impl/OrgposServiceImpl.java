/*
 * Service layer for Orgpos records. Most of its methods pass straight through to OrgposDao.
 * searchPage writes paging limits into the caller's condition map, stores the total count on the
 * pager, then loads one page. regPos inserts or updates a record keyed by its orgposno and always
 * reports a fixed success result.
 */
package com.norsavan.impl;

import com.norsavan.bean.OrgposReq;
import com.norsavan.common.DataPager;
import com.norsavan.common.Utils;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.OrgposDao;
import com.norsavan.model.Orgpos;
import com.norsavan.service.OrgposService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgposServiceImpl implements OrgposService {

    @Autowired
    private OrgposDao orgposDao;
    @Autowired
    private OrganizationsDao organizationsDao;

    public Orgpos get(int orgposid) {
        return orgposDao.get(orgposid);
    }

    public List<Orgpos> getAll() {
        return orgposDao.getAll();
    }

    public int insert(Orgpos orgpos) {
        return orgposDao.insert(orgpos);
    }

    public int insertSelective(Orgpos orgpos) {
        return orgposDao.insertSelective(orgpos);
    }

    public int update(Orgpos orgpos) {
        return orgposDao.update(orgpos);
    }

    public int updateSelective(Orgpos orgpos) {
        return orgposDao.updateSelective(orgpos);
    }

    /**
     * Runs in its own new transaction and suspends any transaction the caller holds, so the count
     * query and the page query share one transaction.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Orgpos> searchPage(Map<String, Object> conditions, DataPager pager) {
        // This changes the caller's conditions map, since the DAO queries read rowStart and
        // pageSize from it. A reused map keeps these keys.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The count is taken before the page so the pager holds the total row count for the same
        // conditions.
        int rowCount = orgposDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Orgpos> list = orgposDao.searchPage(conditions);
        return list;
    }

    public Orgpos getByPosNo(String posNo) {
        return orgposDao.getByPosNo(posNo);
    }

    public Map<String, Object> regPos(OrgposReq orgposReq, int ognid) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        //查询数据库是否存在
        Orgpos orgpos =new Orgpos();
        // Looks up by the request's orgposno. A hit is updated in place and keeps its number,
        // while a miss becomes a new row.
        orgpos=orgposDao.getByPosNo(orgposReq.getOrgposno());
        if (orgpos!=null) {
            orgpos.setDeviceno(orgposReq.getDeviceno());
            // In both branches the password is stored only after Utils.toMd5, never as received.
            orgpos.setOrgpospwd(Utils.toMd5(orgposReq.getOrgpospwd()));
            orgpos.setOgnid(ognid);
            // The DAO's row count is ignored, so the result below is the same whichever branch
            // ran.
            orgposDao.update(orgpos);

        }else{
            orgpos = new Orgpos();
            orgpos.setOrgposno(orgposReq.getOrgposno());
            orgpos.setDeviceno(orgposReq.getDeviceno());
            orgpos.setOrgpospwd(Utils.toMd5(orgposReq.getOrgpospwd()));
            orgpos.setOgnid(ognid);
            orgposDao.insert(orgpos);
        }
        resultMap.put("code", "0");
        // msg is a map whose only key is the success text, mapped to null.
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
        return resultMap;
    }
}
