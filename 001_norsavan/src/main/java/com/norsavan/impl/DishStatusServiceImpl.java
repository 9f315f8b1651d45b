/*
 * Builds the serving-status view of an open table's bill and changes the serving status of one
 * bill line. listDishStatus loads the table, its bill and the bill lines, turns each line into a
 * DishStatus with a display name and joined practice names, then passes the list to sort. sort
 * groups entries into status 0, 1 and 2 buckets and places each package's sub-dishes right after
 * their main dish. updateDishStatus does one of three things. It hands a line back through
 * openDishes, or sets the status in place, or splits part of a line into a new row, copying
 * practices, temporary rows, free counts and toppings before recomputing and saving the bill
 * totals.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.google.common.base.Joiner;
import com.norsavan.bean.BillStatus;
import com.norsavan.bean.OpenDishesReq;
import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedPracticeDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.TableDao;
import com.norsavan.log.DeadLockDebugLogger;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.DishStatus;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.DishStatusService;
import com.norsavan.service.IToppingService;
import com.norsavan.service.PrintService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

//整单菜品查询，菜品上菜状态修改
@Service
public class DishStatusServiceImpl implements DishStatusService {

    @Autowired
    private PrintService printService;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;


    @Autowired
    private BillfreedetailedDao billfreedetailedDao;


    @Autowired
    private DictionaryDao dictionaryDao;


    @Autowired
    private MenudishespriceDao menudishespriceDao;

    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;


    @Autowired
    private BilldetailedlistService billdetailedlistService;

    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private BilldetailedPracticeDao billdetailedPracticeDao;

    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;

    @Autowired
    private IToppingService iToppingService;
    //菜品查询
    @Override
    public Map<String, Object> listDishStatus(String tableNo) {

        Map<String, Object> resultMap = new HashMap<>();

        //根据桌台号获取桌台信息
        Table table = tableDao.getByTableno(tableNo);

        //桌台没有开台或没有订单
        if (table == null || table.getTablestatus() == 0 || table.getTablestatus() == 3 || table.getTablestatus() == 4) {
            // Table statuses 0, 3 and 4 are handled the same as a missing table: the response has
            // code 0712 and a message map whose key is the message text and whose value is null.
            resultMap.put("code", "0712");
            resultMap.put("msg", new HashedMap() {{
                put("Thistablehasnotbeenopened", null);
            }});
            return resultMap;
        }

        // The bill found by table id supplies both the guest count shown and the bill id whose
        // lines are listed below.
        Billlist billlist = billlistDao.getByTableId(table.getTableid());

        //获取账单详情
        List<Billdetailedlist> billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), 0, 0, 0, null, null);
        BillStatus billStatus = new BillStatus();
        billStatus.setTableName(table.getTableno());
        billStatus.setTableMember(billlist.getMember());
        boolean dishesStatus = true;
        List<DishStatus> dishStatusList = new ArrayList<>();

        for (Billdetailedlist billdetailedlist : billdetailedlists) {

            //查询菜品规格名称
            Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());

            String dishesName=billdetailedlist.getDishesname();
            // The spec name is appended only when the dictionary entry exists and the dish has
            // more than one price row in this menu. For example, a dish priced in two sizes shows
            // as "name/size", while a dish with one price row keeps its plain name.
            if (dictionary != null) {
                List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                //根据菜品id和菜单id查询规格信息,同一菜单中该菜品多于一种规格时才显示规格名
                if (menudishesprice.size() > 1) {
                    dishesName=dishesName+"/"+dictionary.getDnname();
                }
            }

            DishStatus dishStatus = new DishStatus();
            dishStatus.setBillDetailId(billdetailedlist.getBilldetailedid());
            dishStatus.setDishName(dishesName);

            dishStatus.setDishCount(billdetailedlist.getCount());
            dishStatus.setDishCZCount(billdetailedlist.getCzcount());
            dishStatus.setPackageFlag(billdetailedlist.getPackageflag());
            dishStatus.setPackageItemId(billdetailedlist.getPackageitemid());
            dishStatus.setWaitingTime(billdetailedlist.getLengthtime());
            dishStatus.setDishStatus(billdetailedlist.getDetailstatus());
            dishStatus.setDishTime(billdetailedlist.getDetailstatustime());
            // Defaults to an empty string so lines without practices never carry null. A practice
            // id of 0 means no practices; otherwise the names of all practice rows for this line
            // are joined with commas.
            dishStatus.setPracticename("");

            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
               List<OrderPracticeReq> billdetailedPractices =  billdetailedPracticeDao.getBean(billdetailedlist.getBilldetailedid());
               if (!Utils.isListNull(billdetailedPractices)) {
                   dishStatus.setPracticename(Joiner.on(",").join(billdetailedPractices.stream().map(i -> i.getPracticename()).collect(Collectors.toList())));
               }
            }
            dishStatusList.add(dishStatus);

            // The whole-bill flag starts true and turns false once any ordinary line (package flag
            // 0) with a non-zero count is not at status 2. Package main dishes and zero-count
            // lines therefore never block it.
            if (dishStatus.getDishStatus() != 2 && dishStatus.getDishCount() != 0 && dishStatus.getPackageFlag() == 0) {
                dishesStatus = false;
            }
        }
        billStatus.setDishesStatus(dishesStatus);
        // Flag true makes sort pull package sub-dishes out of the buckets and nest them under
        // their main dish.
        billStatus.setDishStatusList(sort(dishStatusList, true));

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resultMap.put("billStatus", billStatus);

        return resultMap;
    }

    //排序方法
    private List<DishStatus> sort(List<DishStatus> dishStatusList,boolean flag) {
        //普通菜品按上菜状态分组的排序结果
        List<DishStatus> dishStatusList1 = new ArrayList<>();
        // List 1 holds status 0, list 2 status 1 and list 3 status 2. A line with any other status
        // lands in no bucket and is left out of the returned list.
        List<DishStatus> dishStatusList2 = new ArrayList<>();
        List<DishStatus> dishStatusList3 = new ArrayList<>();

        //记录所有主菜
        List<DishStatus> dishStatusList4 = new ArrayList<>();
        //内部子菜
        Map<Integer, List<DishStatus>> map = new HashMap<>();

        //查询一次数据,按上菜状态分组
        for (DishStatus dishStatus : dishStatusList) {
            if (dishStatus.getPackageFlag() == 0) {
                // With flag true, a line with a non-null, non-zero package item id is filed in the
                // map under its main dish's line id instead of being bucketed. In the recursive
                // call (flag false) these lines are bucketed by their own status.
                if ((dishStatus.getPackageItemId() != null && dishStatus.getPackageItemId() != 0) && flag == true) {
                    List<DishStatus> list = map.get(dishStatus.getPackageItemId());
                    if (Objects.isNull(list)) {
                        list = new ArrayList<>();
                        map.put(dishStatus.getPackageItemId(), list);
                    }
                    list.add(dishStatus);
                } else {
                    if (dishStatus.getDishStatus() == 2) {
                        dishStatusList3.add(dishStatus);
                    }
                    if (dishStatus.getDishStatus() == 1) {
                        dishStatusList2.add(dishStatus);
                    }
                    if (dishStatus.getDishStatus() == 0) {
                        dishStatusList1.add(dishStatus);
                    }
                }
            } else {
                // Any non-zero package flag counts as a main dish here, but the nesting loops
                // below only expand entries whose flag is 1.
                dishStatusList4.add(dishStatus);
            }
        }

        //主菜根据子菜修改状态,再按上菜状态分组
        for (DishStatus dishStatus : dishStatusList4) {
            // A main dish with no sub-dishes in the map is skipped before it is bucketed, so it
            // does not appear in the returned list.
            List<DishStatus> list = map.get(dishStatus.getBillDetailId());
            if (Objects.isNull(list)) {
                continue;
            }
            //全部上菜
            int status1 = 1;
            //全部完成
            int status2 = 1;
            //等待时间
            int waitingTime = 0;
            //最大时间--完成时间
            Date maxDishTime = null;
            //最小时间--上菜时间
            Date minDishTime = null;
            // Derives the main dish's state from its sub-dishes. All at 1 gives 1 with the
            // earliest time, all at 2 gives 2 with the latest time, and any mix gives 0 with the
            // earliest time; for example, sub-dishes at 2 and 0 give 0. Every sub-dish needs a
            // non-null time, or getTime throws.
            for (DishStatus item : list) {
                if (item.getDishStatus() != 1) {
                    status1 = 0;
                }
                if (item.getDishStatus() != 2) {
                    status2 = 0;
                }
                if (item.getWaitingTime() > waitingTime) {
                    waitingTime = item.getWaitingTime();
                }
                if (maxDishTime == null ||
                        item.getDishTime().getTime() > maxDishTime.getTime()) {
                    maxDishTime = item.getDishTime();
                }
                if (minDishTime == null ||
                        item.getDishTime().getTime() < minDishTime.getTime()) {
                    minDishTime = item.getDishTime();
                }
            }
            if (status1 == 1) {
                dishStatus.setDishStatus(1);
                dishStatus.setDishTime(minDishTime);
            } else if (status2 == 1) {
                dishStatus.setDishStatus(2);
                dishStatus.setDishTime(maxDishTime);
            } else {
                dishStatus.setDishStatus(0);
                dishStatus.setDishTime(minDishTime);
            }
            // The main dish takes the longest sub-dish waiting time, e.g. sub-dishes waiting 5 and
            // 12 give 12.
            dishStatus.setWaitingTime(waitingTime);
            if (dishStatus.getDishStatus() == 2) {
                dishStatusList3.add(dishStatus);
            }
            if (dishStatus.getDishStatus() == 1) {
                dishStatusList2.add(dishStatus);
            }
            if (dishStatus.getDishStatus() == 0) {
                dishStatusList1.add(dishStatus);
            }
        }
        //等待上菜排序
        dishStatusList1.sort(Comparator.comparing(DishStatus::getDishTime));
        //状态为1的排序---等待时间短的在前,再按时间排序
        dishStatusList2.sort((d1, d2) -> {
            if (d1.getWaitingTime() > d2.getWaitingTime()) {
                return 1;
            } else if (d1.getWaitingTime() < d2.getWaitingTime()) {
                return -1;
            }
            return d1.getDishTime().compareTo(d2.getDishTime());
        });
        //状态为2的按时间排序,时间晚的在前
        dishStatusList3.sort((d1, d2) -> d2.getDishTime().compareTo(d1.getDishTime()));

        //等待上菜主菜添加子菜
        int size = dishStatusList1.size();
        // The sub-dishes of a flag-1 main dish at index i are sorted without nesting (flag false)
        // and inserted at i+1. Both size and i then move on by the sub-dish count, so the loop
        // steps over the inserted rows. Example: [m0, m1] where m0 has two subs becomes [m0, s, s,
        // m1], size 4; i jumps to 2 and the next step reaches m1 at 3.
        for (int i = 0; i < size; i++) {
            DishStatus dishStatus = dishStatusList1.get(i);
            //子菜添加
            if (dishStatus.getPackageFlag() == 1) {
                List<DishStatus> list = map.get(dishStatus.getBillDetailId());
                if (Objects.isNull(list)) {
                    continue;
                }
                dishStatusList1.addAll(i + 1, sort(list, false));
                size += list.size();
                i += list.size();
            }
        }

        //状态为1的主菜添加子菜
        size = dishStatusList2.size();
        for (int i = 0; i < size; i++) {
            DishStatus dishStatus = dishStatusList2.get(i);
            //子菜添加
            if (dishStatus.getPackageFlag() == 1) {
                List<DishStatus> list = map.get(dishStatus.getBillDetailId());
                if (Objects.isNull(list)) {
                    continue;
                }
                dishStatusList2.addAll(i + 1, sort(list, false));
                size += list.size();
                i += list.size();
            }
        }

        //状态为2的主菜添加子菜
        size = dishStatusList3.size();
        for (int i = 0; i < size; i++) {
            DishStatus dishStatus = dishStatusList3.get(i);
            //子菜添加
            if (dishStatus.getPackageFlag() == 1) {
                List<DishStatus> list = map.get(dishStatus.getBillDetailId());
                if (Objects.isNull(list)) {
                    continue;
                }
                dishStatusList3.addAll(i + 1, sort(list, false));
                size += list.size();
                i += list.size();
            }
        }

        // The final order is all waiting entries, then status 1, then status 2, each with its
        // sub-dishes nested under its main dish.
        dishStatusList1.addAll(dishStatusList2);
        dishStatusList1.addAll(dishStatusList3);
        return dishStatusList1;
    }


    @Override
    @Transactional
    public Map<String, Object> updateDishStatus(DishStatus dishStatus) {
        Map<String, Object> resultMap = new HashMap<>();
        //根据明细菜品id查询订单基础信息和菜品信息
        Billdetailedlist billdetailedlist = billdetailedlistDao.get(dishStatus.getBillDetailId());
        //根据订单id获取账单信息
        Billlist billlist = billlistDao.get(billdetailedlist.getBillid());
        // A request for status 0 on a line at status 1 is sent back through openDishes. Otherwise
        // a requested count below the line's count splits the line. Every other case, including
        // equal or larger counts, changes the status in place.
        if (dishStatus.getDishStatus() == 0 && billdetailedlist.getDetailstatus() == 1) {
            //状态为1的想改成待上菜--原路返回
            //状态为2的改回待上菜状态
            if (billdetailedlist.getDetailstatus() == 1) {
                // Builds a single-line OpenDishesReq (isAll 0, type 3) holding this line id and
                // the table number looked up from the bill's table id.
                List<String> ints = new ArrayList<>();
                ints.add(String.valueOf(dishStatus.getBillDetailId()));
                OpenDishesReq openDishesReq = new OpenDishesReq();
                openDishesReq.setIsAll(0);
                openDishesReq.setType(3);
                openDishesReq.setReportCategoryList(ints);
                openDishesReq.setTableNo(tableDao.get(billlist.getTableid()).getTableno());
                billdetailedlistService.openDishes(openDishesReq);
            } else if (billdetailedlist.getDetailstatus() == 2){
                billdetailedlist.setDetailstatus(0);
                DeadLockDebugLogger.info("updateDishStatus-1", billdetailedlist);
                billdetailedlistDao.update(billdetailedlist);
            }
        } else if (billdetailedlist.getCount() > dishStatus.getDishCount()) {
            //拆分菜品、口味、退菜、免单、加料
            Integer changenameId = billdetailedlist.getBilldetailedid();
            // The pre-split count is kept for proportioning toppings. The original row is then
            // reduced by the requested count, e.g. 3 - 1 = 2, and saved.
            double count=billdetailedlist.getCount();
            //修改原菜品数量
            billdetailedlist.setCount(ComputeUtil.sub(billdetailedlist.getCount(), dishStatus.getDishCount()));
            DeadLockDebugLogger.info("updateDishStatus-2", billdetailedlist);
            billdetailedlistDao.update(billdetailedlist);
            // The same object is reused as the new row, so the update above must run before the id
            // is replaced. The new row gets a fresh id from getMaxBilldetailedid, the requested
            // count and the requested status.
            billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid());
            billdetailedlist.setCount(dishStatus.getDishCount());
            billdetailedlist.setDetailstatus(dishStatus.getDishStatus());
            // Status 0 clears the mobile-serve flag and the run end time; any other status sets
            // the flag to 1 and stamps the current time.
            billdetailedlist.setIsmobileposserve(dishStatus.getDishStatus() == 0 ? 0 : 1);
            billdetailedlist.setMposrunnerend(dishStatus.getDishStatus() == 0 ? null : new Date());

            //口味拆分
            if (!Objects.equals(billdetailedlist.getPracticeid(), 0)) {
                // Practices are copied from the old line id to the new one (arguments are new id,
                // then old id).
                billdetailedPracticeDao.copyItemPractice(billdetailedlist.getBilldetailedid(),changenameId);
            }

            billdetailedlistDao.insert(billdetailedlist);

            // The flags are read from the copied row, so they are the original line's flags. A
            // renamed, free or topping line brings its matching side rows to the new line.
            if (billdetailedlist.getChangnameflag() == 1) {
                insertToDishTmp(changenameId, billdetailedlist.getBilldetailedid());
            }
            if (billdetailedlist.getFreeflag() == 1) {
                insertToDishFree(changenameId, billdetailedlist.getBilldetailedid(), dishStatus.getDishCount());
            }
            if (billdetailedlist.getToppingflag() == 1) {
                // The old count is cast to int, so a fractional count such as 2.5 is passed as 2.
                spiltTopping((int) count,changenameId, billdetailedlist);
            }
            // For a package sub-dish, the package item id is the main dish's line id, and that
            // main line's package weight price is recomputed.
            if (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0) {
                // 主菜重量金额
                billPriceService.conculatePackWeightPrice(billdetailedlistDao.get(billdetailedlist.getPackageitemid()));
            }

            //更新账单基础信息
            Table table = tableDao.get(billlist.getTableid());
            // Bill totals are recomputed from all current lines of the bill, so they include both
            // halves of the split, and then saved.
            billlist =
                    billPriceService.getBilllistNow(table, billlist,
                            billdetailedlistDao.getByBillid(billlist.getBillid()),
                            null, -1, 1);
            billlistDao.update(billlist);
        } else {
            // Changes only the status fields of the existing row, with the same serve-flag and
            // end-time rules as the split branch.
            billdetailedlist.setDetailstatus(dishStatus.getDishStatus());
            billdetailedlist.setIsmobileposserve(dishStatus.getDishStatus() == 0 ? 0 : 1);
            billdetailedlist.setMposrunnerend(dishStatus.getDishStatus() == 0 ? null : new Date());
            DeadLockDebugLogger.info("updateDishStatus-3", billdetailedlist);
            billdetailedlistDao.update(billdetailedlist);
        }
        // Every branch reports code 0 once its writes are done.
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    /**
     * Each existing topping row is reassigned to the new line with count * newCount / oldCount in
     * integer arithmetic. A copy with a new id keeps the rest on the old line. For example,
     * topping 6, dish count 3 and 1 moved gives 2 on the new line and 4 left behind. Does nothing
     * when the old line has no toppings.
     */
    void spiltTopping(int count, Integer old_id, Billdetailedlist newItem) {
        List<BilldetailedTopping> toppings = billdetailedToppingDao.getToppingByItem(old_id);
        if (Utils.isListNull(toppings)) {
            return;
        }
        List<BilldetailedTopping> item_spilts = new ArrayList<>();
        toppings.forEach(o -> {
            int itemCount = o.getCount();
            BilldetailedTopping item_spilt = new BilldetailedTopping();
            // The copy is taken before o is changed, so it keeps the old line id and the full
            // topping count.
            BeanUtils.copyProperties(o, item_spilt);
            o.setBilldetailedid(newItem.getBilldetailedid());
            // Integer division. The old dish count passed in must be non-zero, or this throws
            // ArithmeticException.
            o.setCount(o.getCount() * newItem.getCount().intValue() / count);
            List<BilldetailedTopping> updateBilldetailedToppings = new ArrayList<>();
            updateBilldetailedToppings.add(o);
            // 加料金额修改
            iToppingService.getTpreceivableamount(updateBilldetailedToppings);
            // The service computes the amount on a one-element list, and that amount is copied
            // back onto the moved row before it is saved.
            o.setTpreceivableamount(updateBilldetailedToppings.get(0).getTpreceivableamount());
            billdetailedToppingDao.update(o);
            // The remainder is the original count minus the moved count, e.g. 6 - 2 = 4.
            item_spilt.setCount(itemCount - o.getCount());
            // A fresh random UUID lets the remainder be inserted as its own row, separate from the
            // moved one.
            item_spilt.setBtid(IdUtil.randomUUID());
            item_spilts.add(item_spilt);
        });
        // 加料金额修改
        iToppingService.getTpreceivableamount(item_spilts);
        billdetailedToppingDao.insert(item_spilts);
    }

    //菜品拆分时为新明细复制临时明细记录
    void insertToDishTmp(Integer billdetailedlid, Integer billdetailedid_new) {
        // Copies every property of the old line's temporary row and changes only the line id. A
        // missing temporary row leaves a null source, which makes copyProperties throw.
        Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailedlid);
        Billdetailedtmp tmp = new Billdetailedtmp();

        BeanUtils.copyProperties(billdetailedtmp, tmp);
        tmp.setBilldetailedid(billdetailedid_new);
        billdetailedtmpDao.insert(tmp);
    }

    //菜品拆分时拆分免单数量
    void insertToDishFree(Integer billdetailedlid, Integer billdetailedid_new, double count) {
        // Subtracts the moved count from the free row and saves it, then re-saves the same object
        // under the new line id with the moved count. For example, free 3 with 1 moved leaves 2 on
        // the old line and 1 on the new line.
        Billfreedetailed billfreedetailed = billfreedetailedDao.get(billdetailedlid);
        billfreedetailed.setCount(ComputeUtil.sub(billfreedetailed.getCount(), count));
        billfreedetailedDao.update(billfreedetailed);
        billfreedetailed.setBilldetailedid(billdetailedid_new);
        billfreedetailed.setCount(count);
        billfreedetailedDao.insert(billfreedetailed);
    }


}
