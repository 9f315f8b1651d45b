package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Guqinglog;
import java.util.List;
import java.util.Map;

/**
 * Declares a paged Guqinglog search with a conditions map and a DataPager.
 */
public interface GuqinglogService {

    List<Guqinglog> searchPage(Map<String, Object> conditions, DataPager pager);

    /**
     * getMaxTime returns its time as a String rather than a Date.
     */
    String getMaxTime();
}
