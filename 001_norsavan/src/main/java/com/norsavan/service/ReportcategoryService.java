/*
 * Declares two map-returning report category queries, one taking request parameters.
 */
package com.norsavan.service;

import java.util.Map;

public interface ReportcategoryService {

    Map<String, Object> getReportCategory();

    Map<String, Object> getDishCategoryC(Map<String, Object> reqMap);
}
