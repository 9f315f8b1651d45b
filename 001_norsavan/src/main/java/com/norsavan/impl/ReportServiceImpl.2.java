package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.BackInfoReportReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.ReportService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

    private Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

    /**
     * This pattern is used both to parse and to format ctime below.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private BillDao billDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private BilldetailedDao billdetailedDao;

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    @Autowired
    private LanguageDicService languageDicService;

    @Autowired
    private CarryOverDateService carryOverDateService;

    /**
     * Builds the free or return dish report for draft or printed bills. Every path returns code
     * "0" with a "list" and a "msg" entry; "list" is empty when nothing matches.
     */
    @Override
    public Map<String, Object> getBackInfoReport(BackInfoReportReq backInfoReportReq) {
        // 定义返回结果集
        Map<String, Object> resultMap = new HashMap<>();
        // 存放去退菜信息
        List<BackInfoReportBean> resultList = new ArrayList<>();
        // 获取系统时间
        String sysdate = carryOverDateService.getDate(3);
        // 存放账单信息（正式印单）
        List<Bill> bills = new ArrayList<>();
        // 存放账单信息（假单）
        List<Billlist> billlists = new ArrayList<>();
        // 查询账单
        Map<String, Object> getBillMap = new HashMap<>();
        // Bill type 0 means draft bills; null or any other value takes the printed-bill path. The
        // draft query gets an empty map, so no date, shift or dish filter is applied to it.
        if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
            billlists = billlistDao.getForReport(getBillMap);
        } else {
            // @对应注解：1、班次；2、天；3、时间
            switch (backInfoReportReq.getType()) {
                case 1:
                    // Only the day and range cases pass dishesid; the range case uses the
                    // request's start and end instead of the system date.
                    getBillMap.put("sysdate", sysdate);
                    getBillMap.put("shifts", backInfoReportReq.getShifts());
                    bills = billDao.getByShiftPaydate(getBillMap);
                    break;
                case 2:
                    getBillMap.put("dishesid", backInfoReportReq.getDishesid());
                    getBillMap.put("shifts", backInfoReportReq.getShifts());
                    getBillMap.put("sysdate", sysdate);
                    bills = billDao.getByPaydate(getBillMap);
                    break;
                case 3:
                    getBillMap.put("dishesid", backInfoReportReq.getDishesid());
                    getBillMap.put("startdate", backInfoReportReq.getStarttime());
                    getBillMap.put("enddate", backInfoReportReq.getEndtime());
                    getBillMap.put("shifts", backInfoReportReq.getShifts());
                    bills = billDao.getByBetweenPaydate(getBillMap);
                    break;
            }
        }
        if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
            if (billlists == null || billlists.size() == 0) {
                resultMap.put("list", resultList);
                resultMap.put("code", "0");
                // The message is an anonymous HashedMap whose only key is the text and whose value
                // is null.
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                return resultMap;
            }
        } else {
            // With no bills, the detail query is skipped, and the same success shape as the normal
            // path is returned with an empty list.
            if (bills == null || bills.size() == 0) {
                resultMap.put("list", resultList);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                return resultMap;
            }
        }
        // 查询去退菜
        Map<String, Object> getDishMap = new HashMap<>();
        getDishMap.put("dishesname", backInfoReportReq.getDishesname());
        getDishMap.put("dishesid", backInfoReportReq.getDishesid());
        getDishMap.put("mnemonic", backInfoReportReq.getMnemonic());
        getDishMap.put("type", backInfoReportReq.getCommittype());
        getDishMap.put("backremark", backInfoReportReq.getBackremark());
        getDishMap.put("epno", backInfoReportReq.getEpno());
        getDishMap.put("isweight", backInfoReportReq.getIsweight());
        // @对应注解：1、班次；2、天；3、时间
        getDishMap.put("searchtype", backInfoReportReq.getType());
        getDishMap.put("startdate", backInfoReportReq.getStarttime());
        getDishMap.put("enddate", backInfoReportReq.getEndtime());
        getDishMap.put("shifts", backInfoReportReq.getShifts());
        // @对应注解：0、假单；1：正式印单
        if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
            // Detail rows are restricted to the bills found above, passed under the key "list".
            getDishMap.put("list", billlists);
            resultList = billdetailedlistDao.getFreeoOrBackInfoReport(getDishMap);
        } else {
            getDishMap.put("list", bills);
            resultList = billdetailedDao.getFreeoOrBackInfoReport(getDishMap);
        }
        // 获取全部字典
        List<Dictionary> dictionaries = dictionaryDao.getAll();
        // The dictionary is loaded once and reused for every row and for member rows.
        if (resultList != null && resultList.size() != 0) {
            for (BackInfoReportBean backInfoReportBean : resultList) {
                // 菜品
                backInfoReportBean.setDishesname(languageDicService.baseDataTranslate("dishes", backInfoReportBean.getDishesid(), backInfoReportBean.getDishesname()));
                // 二级分类
                backInfoReportBean.setDnname(languageDicService.baseDataTranslate("dictionary", backInfoReportBean.getDnid(), backInfoReportBean.getDnname()));
                // 口味
                backInfoReportBean.setPracticename(languageDicService.baseDataTranslate("practice", backInfoReportBean.getPracticeid(), backInfoReportBean.getPracticename()));
                // 快餐单显示快餐号，否则获取相应语言的桌台名称
                if (backInfoReportBean.getNotype() != 0) {
                    // A nonzero notype marks a fast-food bill; both table number and table name
                    // show the fast-food number.
                    backInfoReportBean.setTableno(backInfoReportBean.getFastfoodno());
                    backInfoReportBean.setTablename(backInfoReportBean.getFastfoodno());
                } else {
                    backInfoReportBean.setTablename(languageDicService.baseDataTranslate("table", backInfoReportBean.getTableid(), backInfoReportBean.getTablename()));
                }
                // 免单或反结的原因
                if (backInfoReportBean.getFreeorbackflag() == 1 && dictionaries != null && dictionaries.size() > 0) {
                    // 反结原因
                    if (!StringUtils.isEmpty(backInfoReportBean.getBackremark())) {
                        // The reason type depends on the sign of count: a positive count looks in
                        // dictionary type 6, zero or negative in type 7.
                        List<Dictionary> dictionaries1 = dictionaries.stream().filter(d -> d.getDntype() == (backInfoReportBean.getCount() > 0 ? 6 : 7)).collect(Collectors.toList());
                        String[] reasonArray = backInfoReportBean.getBackremark().split(";");
                        String reason = "";
                        for (int i = 0; i < reasonArray.length; i++) {
                            if (!reasonArray[i].equals("")) {
                                int finalI = i;
                                // Each non-empty segment filters the list left by the earlier
                                // segments, not the full type list. Once a segment matches, later
                                // segments only match an entry with that same name; any that don't
                                // are appended as raw text.
                                dictionaries1 = dictionaries1 != null ? dictionaries1.stream().filter(d -> d.getDnname().equals(reasonArray[finalI])).collect(Collectors.toList()) : dictionaries1;
                                if (dictionaries1 != null && dictionaries1.size() > 0) {
                                    // Segments are joined with no separator. For example "A;;B"
                                    // skips the empty middle segment and yields the two names run
                                    // together.
                                    reason += languageDicService.baseDataTranslate("dictionary", dictionaries1.get(0).getDnid(), dictionaries1.get(0).getDnname());
                                } else {
                                    reason += reasonArray[i];
                                }
                            }
                        }
                        backInfoReportBean.setBackremark(reason);
                    }
                }
            }
            // 过滤掉套餐子菜
            resultList = resultList.stream().filter(i -> i.getMealmark() == 0).collect(Collectors.toList());
        } else {
            // A null query result becomes an empty list so member rows can still be appended.
            resultList = new ArrayList<>();
        }
        // 只有是免单的时候才会去查询成员的免单记录
        // @对应注解：2、免单
        if (backInfoReportReq.getCommittype() == 2) {
            // 存放账单id集合
            List<Integer> billidList = new ArrayList<>();
            // @对应注解：0、假单；1：正式印单
            if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
                // Member free records are looked up for every bill found, whichever dishes the
                // detail query matched.
                if (billlists != null) {
                    for (Billlist billlist : billlists) {
                        billidList.add(billlist.getBillid());
                    }
                }
            } else {
                if (bills != null) {
                    for (Bill bill : bills) {
                        billidList.add(bill.getBillid());
                    }
                }
            }
            List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberGroupByBill(billidList);
            if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
                // Keeps only member records that are free, not returned and not paid.
                billdetailedMemberList = billdetailedMemberList.stream().filter(i -> i.getFreeflag() == 1 && i.getIsback() == 0 && i.getPayflag() == 0).collect(Collectors.toList());
                // 成员免单转化为BackInfoReportBean插入resultList
                if (billdetailedMemberList != null) {
                    for (BilldetailedMember billdetailedMember : billdetailedMemberList) {
                        BackInfoReportBean backInfoReportBean = new BackInfoReportBean();

                        // 翻译免单原因
                        List<Dictionary> dictionaries2 = dictionaries.stream().filter(d -> d.getDntype() == (backInfoReportBean.getCount() > 0 ? 6 : 7)).collect(Collectors.toList());
                        // The give reason is split and translated the same way as the return
                        // remarks above.
                        String[] reasonArray = billdetailedMember.getGivereason().split(";");
                        String reason = "";
                        for (int i = 0; i < reasonArray.length; i++) {
                            if (!reasonArray[i].equals("")) {
                                int finalI = i;
                                dictionaries2 = dictionaries2 != null ? dictionaries2.stream().filter(d -> d.getDnname().equals(reasonArray[finalI])).collect(Collectors.toList()) : dictionaries2;
                                if (dictionaries2 != null && dictionaries2.size() > 0) {
                                    reason += languageDicService.baseDataTranslate("dictionary", dictionaries2.get(0).getDnid(), dictionaries2.get(0).getDnname());
                                } else {
                                    reason += reasonArray[i];
                                }
                            }
                        }
                        backInfoReportBean.setBackremark(reason);

                        backInfoReportBean.setBillid(billdetailedMember.getBillid());
                        // @对应注解：0、假单；1：正式印单
                        if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
                            // The bill number comes from the bills already loaded. If no id
                            // matches, billno stays unset.
                            for (Billlist billlist : billlists) {
                                if (billlist.getBillid() == billdetailedMember.getBillid()) {
                                    backInfoReportBean.setBillno(billlist.getBillno());
                                    break;
                                }
                            }
                            //查询单品名称
                            Billdetailedlist billdetailedlist = billdetailedlistDao.get(billdetailedMember.getBilldetailedid());
                            // The display name is the member name, a hyphen, then the dish name.
                            backInfoReportBean.setDishesname(billdetailedMember.getMembername() + "-" + billdetailedlist.getDishesname());
                            backInfoReportBean.setDishesno(billdetailedlist.getDishesno());
                            backInfoReportBean.setDnid(billdetailedlist.getDnid());
                            Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            backInfoReportBean.setDnname(dictionary != null ? dictionary.getDnname() : "");
                        } else {
                            for (Bill bill : bills) {
                                if (bill.getBillid() == billdetailedMember.getBillid()) {
                                    backInfoReportBean.setBillno(bill.getBillno());
                                    break;
                                }
                            }
                            //查询单品名称
                            Billdetailed billdetailed = billdetailedDao.get(billdetailedMember.getBilldetailedid());
                            backInfoReportBean.setDishesname(billdetailedMember.getMembername() + "-" + billdetailed.getDishesname());
                            backInfoReportBean.setDishesno(billdetailed.getDishesno());
                            backInfoReportBean.setDnid(billdetailed.getDnid());
                            Dictionary dictionary = dictionaryDao.get(billdetailed.getDnid());
                            backInfoReportBean.setDnname(dictionary != null ? dictionary.getDnname() : "");
                        }
                        backInfoReportBean.setCount(billdetailedMember.getMembernum());
                        // Weighed quantity is 0 and isnoweighing is 0 on member rows, so the
                        // weighing rules in the final loop leave their count and price alone.
                        backInfoReportBean.setCzcount(0.0);
                        backInfoReportBean.setDetailedid(billdetailedMember.getBilldetailedid());
                        backInfoReportBean.setEpid(billdetailedMember.getAcceptuser());
                        Userinfo userinfo = userinfoDao.get(billdetailedMember.getAcceptuser());
                        backInfoReportBean.setEpname(userinfo != null ? userinfo.getEpname() : "");
                        backInfoReportBean.setFreeorbackflag(1);
                        backInfoReportBean.setIsnoweighing(0);
                        // Member rows are marked as set-meal sub-items, but they are added after
                        // the set-meal filter above, so they still appear in the report.
                        backInfoReportBean.setMealmark(1);
                        backInfoReportBean.setPracticeamount(0.0);
                        backInfoReportBean.setPracticeid(0);
                        backInfoReportBean.setPracticename("");
                        backInfoReportBean.setPracticetype(0);
                        backInfoReportBean.setPrice(billdetailedMember.getPrice());
                        // The remark repeats the translated reason set above.
                        backInfoReportBean.setRemark(backInfoReportBean.getBackremark());
                        Table table = tableDao.get(billdetailedMember.getTableid());
                        backInfoReportBean.setTableno(table.getTableno());
                        backInfoReportBean.setTablename(languageDicService.baseDataTranslate("table", table.getTableid(), table.getTablename()));
                        backInfoReportBean.setTotalprice(ComputeUtil.mul(billdetailedMember.getPrice(), billdetailedMember.getMembernum()));
                        backInfoReportBean.setWaiterepid(billdetailedMember.getEpid());
                        Userinfo waiter = userinfoDao.get(billdetailedMember.getEpid());
                        backInfoReportBean.setWaiterepname(waiter != null ? waiter.getEpname() : "");
                        // All four times come from the member record's ctime, parsed and
                        // re-formatted with the same pattern. If parsing fails, they stay unset
                        // and the row is still added.
                        try {
                            backInfoReportBean.setDetailstatustime(sdf.format(sdf.parse(billdetailedMember.getCtime())));
                            backInfoReportBean.setBacktime(sdf.format(sdf.parse(billdetailedMember.getCtime())));
                            backInfoReportBean.setOrdertime(sdf.format(sdf.parse(billdetailedMember.getCtime())));
                            backInfoReportBean.setPretime(sdf.format(sdf.parse(billdetailedMember.getCtime())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        resultList.add(backInfoReportBean);
                    }
                }
            }
        }
        if (resultList != null && resultList.size() != 0) {
            // Sorts ascending by bill id. Collections.sort is stable, so rows of one bill keep
            // their query order and member rows stay after them.
            Collections.sort(resultList, new Comparator<BackInfoReportBean>() {
                public int compare(BackInfoReportBean o1, BackInfoReportBean o2) {
                    return o1.getBillid() - o2.getBillid();
                }
            });
            for (BackInfoReportBean backInfoReportBean : resultList) {
                // Keeps the name before the unit or category suffix is appended below.
                backInfoReportBean.setDishesnameall(backInfoReportBean.getDishesname());
                // 菜品名称后拼接单位或二级分类名称
                if (backInfoReportBean.getIsnoweighing() == 1) {
                    // Weighed dishes get the catty unit suffix; all other dishes get the
                    // second-level category name, if one is set.
                    backInfoReportBean.setDishesname(backInfoReportBean.getDishesname() + "/" + languageDicService.getMessageSourceName("Jin(Catty)", "斤"));
                } else if (backInfoReportBean.getDnname() != null && !backInfoReportBean.getDnname().equals("")) {
                    backInfoReportBean.setDishesname(backInfoReportBean.getDishesname() + "/" + backInfoReportBean.getDnname());
                }
                //退菜数据显示负数
                if (backInfoReportReq.getCommittype() == 1) {
                    backInfoReportBean.setCount(0 - backInfoReportBean.getCount());
                    backInfoReportBean.setCzcount(0 - backInfoReportBean.getCzcount());
                    backInfoReportBean.setPrice(backInfoReportBean.getPrice());
                    backInfoReportBean.setTotalprice(0 - backInfoReportBean.getTotalprice());
                }
                // 上秤菜有称重数量时以称重数量为准
                if (backInfoReportBean.getIsnoweighing() == 1 && backInfoReportBean.getCzcount() != 0) {
                    backInfoReportBean.setCount(backInfoReportBean.getCzcount());
                }
                //如果是上秤菜，上秤还没重量的数据
                if (backInfoReportBean.getIsnoweighing() == 1 && backInfoReportBean.getCzcount() == 0 && backInfoReportBean.getPracticetype() == 1) {
                    backInfoReportBean.setTotalprice(0.0);
                    backInfoReportBean.setPrice(0.0);
                }
            }
            logger.info("--------查询结束------------当前时间--" + new Date());
            resultMap.put("list", resultList);
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            return resultMap;
        }
        // Reached only when the list is empty; the response shape matches the non-empty case.
        resultMap.put("list", resultList);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }
}
