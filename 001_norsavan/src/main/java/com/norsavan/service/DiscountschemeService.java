/*
 * Declares two lookups that take a DiscountSchemeReq and return maps. It also declares calls that
 * turn Discountscheme or Marketingprogram lists into ActivityList entries.
 */
package com.norsavan.service;

import com.norsavan.bean.ActivityList;
import com.norsavan.bean.DiscountSchemeReq;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Marketingprogram;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DiscountschemeService {

    Map<String, Object> getMarketingProgramList(DiscountSchemeReq model);

    Map<String, Object> getDiscountScheme(DiscountSchemeReq discountSchemeReq);

    List<ActivityList> setDiscountschemes(List<Discountscheme> discountschemes);

    List<ActivityList> setMarketingProgram(List<Marketingprogram> marketingprograms);

    /**
     * Each setter has a second overload with a leading Date parameter, so callers choose between
     * the two by argument count.
     */
    List<ActivityList> setDiscountschemes(Date datetime, List<Discountscheme> discountschemes);

    List<ActivityList> setMarketingProgram(Date datetime, List<Marketingprogram> marketingprograms);
}
