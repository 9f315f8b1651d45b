/*
 * Declares CafeteriaDeposit handling at checkout, pre-bill, table opening and deletion, each given
 * the Billlist and the matching request or int handleType. checkoutCafeteriaDeposit,
 * preCafeteriaDeposit and delCafeteriaDeposit each have a handle form that takes the same
 * arguments after a leading CafeteriaDeposit. All members return void except operatorDeposit,
 * which takes a CafeteriaDeposit alone and answers with a String-keyed map.
 */
package com.norsavan.service;

import com.norsavan.bean.BillPreReq;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.model.Billlist;
import java.util.Map;

public interface CafeteriaDepositService {

    void checkoutCafeteriaDeposit(Billlist billlist, CheckOutReq checkOutReq);

    void handleCheckoutCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit, Billlist billlist, CheckOutReq checkOutReq);

    void preCafeteriaDeposit(Billlist billlist, BillPreReq billPreReq);

    void handlePreCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit, Billlist billlist, BillPreReq billPreReq);

    void openTableCafeteriaDeposit(Billlist billlist, OpenTableReq openTableReq);

    void delCafeteriaDeposit(int handleType, Billlist billlist);

    void handleDelCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit, int handleType, Billlist billlist);

    Map<String, Object> operatorDeposit(CafeteriaDeposit cafeteriaDeposit);
}
