package com.norsavan.service;

import com.norsavan.bean.BillPreReq;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import java.util.Map;

public interface CafeteriaDepositService {

    void preCafeteriaDeposit(Billlist billlist, BillPreReq billPreReq);

    void openTableCafeteriaDeposit(Table table, Billlist billlist, OpenTableReq openTableReq);

    void checkoutCafeteriaDeposit(Billlist billlist, CheckOutReq checkOutReq);

    void delCafeteriaDeposit(int handleType, Billlist billlist);

    void handleCheckoutCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit, Billlist billlist, CheckOutReq checkOutReq);

    void handlePreCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit, Billlist billlist, BillPreReq billPreReq);

    void handleDelCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit, int handleType, Billlist billlist);

    Map<String, Object> operatorDeposit(CafeteriaDeposit cafeteriaDeposit);
}
