package com.norsavan;

import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.OrderDishesReq;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The requests of the POS, as it sends them, for the test areas' data (each area has its own cashier, waiter, menu,
 * unit and kitchen category).
 */
public final class PosRequests {

    private final String cashier;
    private final String waiter;
    private final String dishPrefix;
    private final int menuid;
    private final int dnid;
    private final int rcid;

    /** The dish numbers of an area are its prefix and the dish id's last three digits ("T1D" gives 1001 "T1D1"). */
    public PosRequests(String cashier, String waiter, String dishPrefix, int menuid, int dnid, int rcid) {
        this.cashier = cashier;
        this.waiter = waiter;
        this.dishPrefix = dishPrefix;
        this.menuid = menuid;
        this.dnid = dnid;
        this.rcid = rcid;
    }

    /** The request that opens a table for guests. */
    public OpenTableReq openReq(String tableno, int guests) {
        OpenTableReq req = new OpenTableReq();
        req.setTableno(tableno);
        req.setEpno(cashier);
        req.setUserepno(waiter);
        req.setMember(guests);
        req.setTables(1);
        req.setUsingtype(1);
        req.setDevicetype(1);
        req.setDningtype(0);
        req.setIsfastfood(0);
        req.setStaffmealflag(0);
        req.setMessage("");
        return req;
    }

    /** The request that orders lines onto a table. */
    public OrderDishesReq orderReq(String tableno, DishesListBean... lines) {
        OrderDishesReq req = new OrderDishesReq();
        req.setTableNo(tableno);
        req.setInfokey("pos");
        req.setComputerip("127.0.0.1");
        req.setDevicetype(1);
        req.setUsingtype(1);
        req.setDishesList(new ArrayList<>(Arrays.asList(lines)));
        return req;
    }

    /** One ordered line of a dish of the area's menu. */
    public DishesListBean line(int dishesid, double count, double price, boolean weighed) {
        DishesListBean b = new DishesListBean();
        b.setDishesId(dishesid);
        b.setDishesNo(dishPrefix + (dishesid % 1000));
        b.setMenuid(menuid);
        b.setDnId(dnid);
        b.setCount(count);
        b.setCzCount(0);
        b.setIsNoWeighing(weighed ? 1 : 0);
        b.setPrice(price);
        b.setPricea(price);
        b.setMemberprice(price);
        b.setEpNo(cashier);
        b.setUseEpNo(waiter);
        b.setRcId(rcid);
        b.setPackageFlag(0);
        b.setPackageZfFlag(0);
        b.setChangnameFlag(0);
        b.setChangpriceflag(0);
        b.setPracticeId(0);
        b.setPracticetype(0);
        b.setPracticeAmount(0.0);
        b.setSpecialOffer(0);
        b.setFreeflag(0);
        b.setDandiscountflag(0);
        b.setIsmealmark(0);
        b.setDetailStatus(0);
        b.setBuyagainflag(0);
        b.setBackflag(0);
        b.setBackbilldetailedid(0);
        b.setRemark("");
        return b;
    }
}
