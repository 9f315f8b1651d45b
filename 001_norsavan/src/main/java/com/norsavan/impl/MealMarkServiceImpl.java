/*
 * Handles the meal-mark flow for restaurant tables and returns each result as a map with a "code",
 * a "msg" and sometimes a "list". The "msg" value is a one-entry map whose key is the message text
 * and whose value is null. mealMarkTableStatus reports a table's status and its open bill data.
 * getMealmarkdishes hands its lookup to DishesService. mealmarkorderdishes takes a table in status
 * 4, loads its bill and meal-mark detail, and turns the member rows into price entries. It then
 * calls BilllistService.openTable with flag 1 and puts the table back to status 4 on every early
 * return after the first status write.
 */
package com.norsavan.impl;

import com.norsavan.bean.OpenTableReq;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.model.Menucrowdprice;
import com.norsavan.model.Table;
import com.norsavan.service.BilllistService;
import com.norsavan.service.DishesService;
import com.norsavan.service.MealMarkService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MealMarkServiceImpl implements MealMarkService {
    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private DishesService dishessService;

    @Autowired
    private BillDao billDao;

    @Autowired
    private BilldetailedDao billdetailedDao;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    @Resource(name = "billlistServiceImpl")
    private BilllistService billlistService;

    /**
     * 营业中获取台位状态
     * @param reqMap
     * @return
     */
    @Override
    public Map<String, Object> mealMarkTableStatus(Map<String, Object> reqMap) {
        // Unknown table numbers give code "0002". If "tableno" is absent from reqMap, the toString
        // call throws a NullPointerException before any response is built.
        Map<String, Object> resMap = new HashedMap();

        Table table = tableDao.getByTableno(reqMap.get("tableno").toString());
        if (table == null) {
            resMap.put("code", "0002");
            resMap.put("msg", new HashedMap() {{
                put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
            }});
            return resMap;
        }

        Billlist billlist;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("tableno", table.getTableno());
        resultMap.put("tablestatus", table.getTablestatus());
        billlist = this.billlistDao.getByTableId(table.getTableid());
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Status 4 with handletype "1" reads bill data from billDao.getUnCleanTable. Every other
        // case reads it from billlistDao.getByTableId, which is fetched in both cases. A missing
        // row in either source puts empty strings in all three fields.
        if (table.getTablestatus() == 4 && "1".equals(reqMap.get("handletype").toString())) {
            //重新开台
            Map<String, Object> billMap = this.billDao.getUnCleanTable(table.getTableid());
            resultMap.put("possn", billMap == null ? "" : billMap.get("possn"));
            resultMap.put("mealmarkflag", billMap == null ? "" : billMap.get("mealmarkflag"));
            try {
                // Parsing and then formatting rewrites the stored datetime text into the
                // yyyy-MM-dd HH:mm:ss pattern. A ParseException is only printed, so "opentime" is
                // left out of the result.
                resultMap.put("opentime", billMap == null ? "" : sdf.format(sdf.parse(billMap.get("datetime").toString())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            resultMap.put("possn", billlist == null ? "" : billlist.getPossn());
            resultMap.put("mealmarkflag", billlist == null ? "" : billlist.getMealmarkflag());
            // Here the bill's datetime is already a Date, so it is formatted directly without
            // parsing.
            resultMap.put("opentime", billlist == null ? "" : sdf.format(billlist.getDatetime()));
        }
        // On success the list always holds exactly one row.
        resultList.add(resultMap);
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resMap.put("list", resultList);

        return resMap;
    }

    /**
     * 查询标记缓存菜品
     * @param reqMap
     * @return
     */
    @Override
    public Map<String, Object> getMealmarkdishes(Map<String, Object> reqMap) {
        Map<String, Object> resMap = new HashMap<>();
        String tableno = reqMap.get("tableno").toString();
        // The dish list comes back unchanged from DishesService and is returned under "list".
        List<Mealmarkdishes> mealmarkdishesList = this.dishessService.getMealMarkDishes(tableno);
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resMap.put("list", mealmarkdishesList);
        return resMap;
    }

    /**
     * 标记中下单
     * @param reqMap
     * @return
     */
    @Transactional
    public Map<String, Object> mealmarkorderdishes(Map<String, Object> reqMap) {
        Map<String, Object> resMap = new HashMap<>();
        // A null or empty table number is rejected before any database work is done.
        if(reqMap.get("tableno")==null||reqMap.get("tableno").equals("")){
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {
                {
                    put("Thetablenumberisempty", null);
                }
            });
            return resMap;
        }

        Table table = this.tableDao.getByTableno(reqMap.get("tableno").toString());
        // Only tables in status 4 may proceed. A missing table and a wrong status return the same
        // code "1".
        if (table == null || table.getTablestatus() != 4) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {
                {
                    put("Tablestatusisincorrect", null);
                }
            });
            return resMap;
        }

        //修改台位状态为默认可用
        table.setTablestatus(0);
        // This is saved before the bill lookup. The code "1" returns below throw nothing, so they
        // restore status 4 themselves.
        this.tableDao.update(table);

        //获取个人点菜的信息
        OpenTableReq openTableReq = new OpenTableReq();
        // Collects the history date, crowd price list, dish id and total head count, which are
        // then passed to openTable.
        Mealmarkdishes mealmarkdishes = new Mealmarkdishes();

        List<Menucrowdprice> menucrowdpriceList = new ArrayList<>();

        openTableReq.setTableno(table.getTableno());
        // The same epno is used for both epno and userepno. A missing "epno" throws at this point,
        // after the table status has already been written.
        openTableReq.setEpno(reqMap.get("epno").toString());
        openTableReq.setUserepno(reqMap.get("epno").toString());
        openTableReq.setTables(0);
        Bill bill = this.billDao.getByBilltableno(table.getTableid());
        if (bill == null) {
            // Returning a code does not roll back the status 0 update made above, so status 4 is
            // written back by hand.
            table.setTablestatus(4);
            this.tableDao.update(table);
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {
                {
                    put("Noadddishorderbillsfound", null);
                }
            });
            return resMap;
        }
        mealmarkdishes.setHistorydate(bill.getDatetime());
        openTableReq.setMember(0);
        openTableReq.setPossn(bill.getPossn());
        openTableReq.setUsingtype(1);
        // "devicetype" must be stored in the map as an Integer; the cast fails for any other type.
        openTableReq.setDevicetype(((Integer) reqMap.get("devicetype")).intValue());


        // A null result here returns code "1".
        Billdetailed billdetailed = this.billdetailedDao.getMealmarkByBill(bill.getBillid());
        if (billdetailed == null) {
            // Same manual restore of status 4 as in the bill-not-found branch.
            table.setTablestatus(4);
            this.tableDao.update(table);
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {
                {
                    put("Nomealmarkdetailfound", null);
                }
            });
            return resMap;
        }
        Billdetailedlist billdetailedlist = new Billdetailedlist();
        // Only the detail id, bill id and dish id are copied. The copy then serves as the lookup
        // key for the member rows.
        billdetailtolist(billdetailed, billdetailedlist);

        List<BilldetailedMember> billdetailedMemberList = this.billdetailedMemberDao.getByBill(billdetailedlist);
        getmenucrowdpriceList(billdetailedMemberList, menucrowdpriceList);
        mealmarkdishes.setCrowdlist(menucrowdpriceList);
        mealmarkdishes.setDishesid(billdetailedlist.getDishesid());

        // The total is the sum of membernum across the member rows. For example, rows of 2 and 3
        // give 5, and an empty list gives 0.
        mealmarkdishes.setMealtotalnum(billdetailedMemberList.stream().mapToInt(i -> {
            return i.getMembernum();
        }).sum());

        // Flag 1 passes the meal-mark data along with the request. MockSceneTest calls the same
        // method with null and 0 for a plain table opening.
        this.billlistService.openTable(openTableReq, mealmarkdishes,1);

        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resMap;

    }

    /**
     * Copies three ids from the detail row into a fresh list object; no other fields are carried
     * over.
     */
    void billdetailtolist(Billdetailed billdetailed, Billdetailedlist billdetailedlist) {
        billdetailedlist.setBilldetailedid(billdetailed.getBilldetailedid());
        billdetailedlist.setBillid(billdetailed.getBillid());
        billdetailedlist.setDishesid(billdetailed.getDishesid());
    }


    /**
     * Appends one Menucrowdprice per member row to the caller's list. A null or empty input leaves
     * that list unchanged. The entry's dishesid takes the row's mealmarkid, and payflag is always
     * 1.
     */
    void getmenucrowdpriceList(List<BilldetailedMember> billdetailedMemberList,
                               List<Menucrowdprice> menucrowdpriceList) {
        if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
            for (BilldetailedMember billdetailedMember : billdetailedMemberList) {
                Menucrowdprice menucrowdprice = new Menucrowdprice();
                menucrowdprice.setDishesid(billdetailedMember.getMealmarkid());
                menucrowdprice.setPayflag(1);
                menucrowdprice.setMemberprice(billdetailedMember.getMemberprice());
                // The concatenation with "" turns a null member name into the text "null".
                menucrowdprice.setPeoplename(billdetailedMember.getMembername() + "");
                menucrowdprice.setCrowdid(billdetailedMember.getMembertype());
                menucrowdprice.setCount(billdetailedMember.getMembernum());
                menucrowdprice.setPrice(billdetailedMember.getPrice());
                menucrowdprice.setSpecialoffer(billdetailedMember.getSpecialoffer());
                menucrowdprice.setMemberspecialoffer(billdetailedMember.getMemberspecialoffer());
                menucrowdprice.setFreeflag(billdetailedMember.getFreeflag());
                menucrowdprice.setIsback(billdetailedMember.getIsback());
                menucrowdprice.setDandiscountflag(billdetailedMember.getDandiscountflag());
                menucrowdprice.setDiscount(billdetailedMember.getDiscount());
                menucrowdpriceList.add(menucrowdprice);
            }
        }
    }

}
