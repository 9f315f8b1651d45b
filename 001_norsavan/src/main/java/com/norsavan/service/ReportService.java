/*
 * Declares report queries that take typed request beans, a dish id with time and blid, or loose
 * string-keyed maps. All of them answer with maps except getBusinessDaily, which returns a list of
 * BusinessDailyBean.
 */
package com.norsavan.service;

import com.norsavan.bean.BackInfoReportReq;
import com.norsavan.bean.BusinessDailyBean;
import com.norsavan.bean.BusinessIncomeReq;
import com.norsavan.bean.SaleReportReq;
import java.util.List;
import java.util.Map;

public interface ReportService {

    Map<String, Object> getSaleReportInfo(int dishesid, String time, int blid);

    Map<String, Object> getSaleReport(SaleReportReq saleReportReq);

    Map<String, Object> getBackInfoReport(BackInfoReportReq backInfoReportReq);

    Map<String, Object> getBillInfoReport(Map<String, Object> reqMap);

    Map<String, Object> getBusinessIncome(BusinessIncomeReq businessIncomeReq);

    List<BusinessDailyBean> getBusinessDaily(Map<String, Object> reqMap);

    /**
     * This is the only method here that declares a checked Exception, so callers that print the
     * bill report must catch it or pass it on.
     */
    Map<String, Object> printBillReport(Map<String, Object> reqMap) throws Exception;

    Map<String, Object> getBillByToday(Map<String, Object> reqMap);
}
