/*
 * Declares six report print calls that each take and return a string-keyed map, for bill lists,
 * business daily figures, dish sales, back dish sales, pre-checkout, and back or free dishes.
 */
package com.norsavan.service;

import java.util.Map;

public interface PrintReportService {

    Map<String, Object> printBillListReport(Map<String, Object> reqMap);

    Map<String, Object> printBusinessDailyReport(Map<String, Object> reqMap);

    Map<String, Object> printDishSalesStatisticsReport(Map<String, Object> reqMap);

    Map<String, Object> printBackDishSalesStatisticsReport(Map<String, Object> reqMap);

    Map<String, Object> printPreCheckOutReport(Map<String, Object> reqMap);

    Map<String, Object> printBackOrFreeDishesInfoReport(Map<String, Object> reqMap);
}
