/*
 * Manages period-scheme-time records together with a Daycarryover row that shares the same id, and
 * with per-organization link rows in two tables (Ognperiodscheme and Orgdaycarryover). Reads
 * overlay the number and day value stored on the Daycarryover row onto the Periodschemetime row.
 * Insert and update zero-pad the number, write the main row, and then write the mirror row and the
 * links only when the main write reports exactly one row. Delete always clears the links first,
 * then hard-deletes or logically deletes both mirrored rows depending on isdownload. Lookup of the
 * current period is handed to BillPriceService.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.MenuperiodtimeDao;
import com.norsavan.dao.OgnperiodschemeDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.OrgdaycarryoverDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.model.Daycarryover;
import com.norsavan.model.Ognperiodscheme;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgdaycarryover;
import com.norsavan.model.Periodschemetime;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.PeriodschemetimeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PeriodschemetimeServiceImpl implements PeriodschemetimeService {
    @Autowired
    private PeriodschemetimeDao periodschemetimeDao;
    @Autowired
    private OgnperiodschemeDao ognperiodschemeDao;
    @Autowired
    private DaycarryoverDao daycarryoverDao;
    @Autowired
    private OrgdaycarryoverDao orgdaycarryoverDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private MenuperiodtimeDao menuperiodtimeDao;
    @Autowired
    private BillPriceService billPriceService;

    /**
     * 获取Periodschemetime对象
     *
     * @param pstid pstid
     * @return Periodschemetime
     */
    @Override
    public Periodschemetime get(int pstid) {
        Periodschemetime item = periodschemetimeDao.get(pstid);
        if (item != null) {
            // Daycarryover rows are keyed by the same id as the period scheme, so pstid finds the
            // mirror row. When that row exists, its number and day value replace the ones loaded
            // from the Periodschemetime table.
            Daycarryover entity = daycarryoverDao.get(pstid);
            if (entity != null) {
                item.setPstno(entity.getDaycarryoverno());
                item.setDayvalue(entity.getDayvalue());
            }
        }
        return item;
    }

    /**
     * 获取所有Periodschemetime对象
     *
     * @return List<Periodschemetime>
     */
    @Override
    public List<Periodschemetime> getAll() {
        return periodschemetimeDao.getAll();
    }

    /**
     * 增加Periodschemetime对象
     *
     * @param periodschemetime 对象
     * @return int
     */
    @Transactional
    @Override
    public int insert(Periodschemetime periodschemetime) {
        //在数据添加时对编号进行格式化后写入数据库中
        periodschemetime.setPstno(String.format("%03d", Integer.valueOf(periodschemetime.getPstno())));
        // Above, the number is parsed as an integer and zero-padded to three digits, so "7"
        // becomes "007" and "1234" stays "1234". A non-numeric pstno throws NumberFormatException
        // before anything is written.
        int result = periodschemetimeDao.insert(periodschemetime);
        // The mirror and link rows are written only when the insert affected one row. They take
        // their id from getPstid() as read after the insert, which keeps every table on one id.
        // Inside the transaction, a runtime exception from any of these DAO calls rolls back the
        // main row too.
        if (result == 1) {
            Daycarryover daycarryover = new Daycarryover();
            daycarryover.setDaycarryoverid(periodschemetime.getPstid());
            daycarryover.setDaycarryoverno(periodschemetime.getPstno());
            daycarryover.setDaycarryovername(periodschemetime.getPstname());
            daycarryover.setDayvalue(periodschemetime.getDayvalue());
            daycarryoverDao.insert(daycarryover);
            List<Integer> ogn = periodschemetime.getOgnid();
            // Each organization id adds one row to each link table. A null or empty list leaves
            // the scheme with no organization links.
            if (ogn != null && ogn.size() > 0) {
                for (Integer ognid : ogn) {
                    Ognperiodscheme ognperiodscheme = new Ognperiodscheme();
                    ognperiodscheme.setOgnid(ognid);
                    ognperiodscheme.setPstid(periodschemetime.getPstid());
                    ognperiodschemeDao.insert(ognperiodscheme);

                    Orgdaycarryover orgdaycarryover = new Orgdaycarryover();
                    orgdaycarryover.setOgnid(ognid);
                    orgdaycarryover.setDaycarryoverid(periodschemetime.getPstid());
                    orgdaycarryoverDao.insert(orgdaycarryover);
                }
            }
        }
        return result;
    }

    /**
     * 增加Periodschemetime对象（不为空字段）
     *
     * @param periodschemetime 对象
     * @return int
     */
    @Override
    public int insertSelective(Periodschemetime periodschemetime) {
        return periodschemetimeDao.insertSelective(periodschemetime);
    }

    /**
     * 修改PeriodSchemeTime对象
     *
     * @param periodschemetime 对象
     * @return int
     */
    @Transactional
    @Override
    public int update(Periodschemetime periodschemetime) {
        //在数据保存时对编号进行格式化后写入数据库中
        periodschemetime.setPstno(String.format("%03d", Integer.valueOf(periodschemetime.getPstno())));

        // The number has been padded the same way as in insert, e.g. "12" becomes "012".
        int result = periodschemetimeDao.update(periodschemetime);
        if (result == 1) {
            // Precondition: a Daycarryover row with this id must exist. It is fetched rather than
            // rebuilt, so any fields not set below keep their stored values.
            Daycarryover daycarryover = daycarryoverDao.get(periodschemetime.getPstid());
            daycarryover.setDaycarryoverno(periodschemetime.getPstno());
            daycarryover.setDaycarryovername(periodschemetime.getPstname());
            daycarryover.setDayvalue(periodschemetime.getDayvalue());
            daycarryoverDao.update(daycarryover);
            List<Integer> ogn = periodschemetime.getOgnid();
            List<Ognperiodscheme> ognList = ognperiodschemeDao.getByPstid(periodschemetime.getPstid());
            // Existing links are removed only for organizations whose state is 0. Links to
            // organizations in any other state, or to organizations that get cannot find, stay in
            // place.
            if (ognList != null && ognList.size() > 0) {
                for (Ognperiodscheme op : ognList) {
                    Organizations organizations = organizationsDao.get(op.getOgnid());
                    if (organizations != null && organizations.getState() == 0) {
                        ognperiodschemeDao.deleteByOgnidAndPstid(organizations.getOgnid(), periodschemetime.getPstid());
                        orgdaycarryoverDao.delByOgnidAndDcoid(organizations.getOgnid(), periodschemetime.getPstid());
                    }
                }
            }
            // Every organization id in the request then gets a new row in both link tables.
            if (ogn != null && ogn.size() > 0) {
                for (Integer ognid : ogn) {
                    Ognperiodscheme ognperiodscheme = new Ognperiodscheme();
                    ognperiodscheme.setOgnid(ognid);
                    ognperiodscheme.setPstid(periodschemetime.getPstid());
                    ognperiodschemeDao.insert(ognperiodscheme);
                    Orgdaycarryover orgdaycarryover = new Orgdaycarryover();
                    orgdaycarryover.setOgnid(ognid);
                    orgdaycarryover.setDaycarryoverid(periodschemetime.getPstid());
                    orgdaycarryoverDao.insert(orgdaycarryover);
                }
            }
        }
        return result;
    }

    /**
     * 修改PeriodSchemeTime对象（只修改字段不为空的对象）
     *
     * @param periodschemetime 对象
     * @return int
     */
    @Override
    public int updateSelective(Periodschemetime periodschemetime) {
        return periodschemetimeDao.updateSelective(periodschemetime);
    }

    /**
     * 联表查询日期时段名称
     *
     * @param conditions conditions
     * @param pager      pager
     * @return List<PeriodSchemeTime>
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @Override
    public List<Periodschemetime> searchPage(Map<String, Object> conditions, DataPager pager) {
        // rowStart and pageSize are written into the caller's own conditions map, and both the
        // count query and the page query read them. The total is stored on the pager before the
        // page is fetched. REQUIRES_NEW runs all of this in a new transaction and suspends any
        // transaction the caller has.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = periodschemetimeDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Periodschemetime> list = periodschemetimeDao.searchPage(conditions);
        if (list != null && list.size() > 0) {
            // Each row on the page costs two extra queries. One copies the mirror's number and day
            // value; the other gets the organization names from the link table.
            for (Periodschemetime item : list) {
                Daycarryover entity = daycarryoverDao.get(item.getPstid());
                if (entity != null) {
                    item.setPstno(entity.getDaycarryoverno());
                    item.setDayvalue(entity.getDayvalue());
                }
                String ognnames = ognperiodschemeDao.getOgnnameByPstid(item.getPstid());
                item.setOgnnames(ognnames);
            }
        }
        return list;
    }

    /**
     * 启用对象
     *
     * @param pstid pstid
     * @return int
     */
    @Transactional
    @Override
    public int setEnable(int pstid) {
        // Both tables are switched inside one transaction. The value returned is only the
        // Periodschemetime count.
        daycarryoverDao.setEnable(pstid);
        return periodschemetimeDao.setEnable(pstid);
    }

    /**
     * 禁用对象
     *
     * @param pstid pstid
     * @return int
     */
    @Transactional
    @Override
    public int setDisable(int pstid) {
        daycarryoverDao.setDisable(pstid);
        return periodschemetimeDao.setDisable(pstid);
    }

    /**
     * 删除对象
     *
     * @param pstid pstid
     * @return int
     */
    @Transactional
    @Override
    public int delete(int pstid) {
        // Links are removed in every case, before the choice between a hard delete and a logical
        // delete.
        orgdaycarryoverDao.delByDcoid(pstid);
        ognperiodschemeDao.deleteByPstid(pstid);
        Periodschemetime entity = periodschemetimeDao.get(pstid);
        // Only an existing record with isdownload 0 is deleted for real. Any other case, including
        // when get returns null, logically deletes both rows.
        if (entity != null && entity.getIsdownload() == 0) {
            daycarryoverDao.delete(pstid);
            return periodschemetimeDao.delete(pstid);
        }
        daycarryoverDao.logicDel(pstid);
        return periodschemetimeDao.logicDel(pstid);
    }

    /**
     * 验证是否唯一
     *
     * @param conditions conditions
     * @return List<PeriodSchemeTime>
     */
    @Override
    public List<Periodschemetime> isExist(Map<String, Object> conditions) {
        return periodschemetimeDao.isExist(conditions);
    }

    /**
     * 修改前对时段方案中的就餐时间验证
     *
     * @param periodschemetime periodschemetime
     * @return int
     */
    @Override
    public int editValidate(Periodschemetime periodschemetime) {
        return ognperiodschemeDao.editValidate(periodschemetime);
    }

    @Override
    public List<Integer> getOgnidsByPstid(int pstid) {
        return null;
    }


    @Override
    public List<Periodschemetime> getByOgnid(int ognid) {
        return periodschemetimeDao.getByOgnid(ognid);
    }

    /**
     * 获取当前时段id
     *
     * @param isBussiness true：按经营日取时段，false：按当前时间取时段
     * @return 时段id，没有启用的时段时为0
     */
    @Override
    public int getPtidNow(boolean isBussiness) {
        // The result depends entirely on BillPriceService.
        return billPriceService.getPtidNow(isBussiness);
    }
}
