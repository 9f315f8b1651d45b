/*
 * Contract for reading, saving, enabling, disabling, deleting and paging Accountaccuracy records
 * by accountaccuracyid. Paging takes a condition map and a DataPager.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Accountaccuracy;
import java.util.List;
import java.util.Map;

public interface AccountaccuracyService {

    Accountaccuracy get(int accountaccuracyid);

    List<Accountaccuracy> getAll();

    int insert(Accountaccuracy accountaccuracy);

    int insertSelective(Accountaccuracy accountaccuracy);

    int update(Accountaccuracy accountaccuracy);

    int updateSelective(Accountaccuracy accountaccuracy);

    /**
     * Both search methods take a free-form condition map whose keys are defined by the
     * implementation, not by this interface.
     */
    List<Accountaccuracy> searchPage(Map<String, Object> conditions, DataPager pager);

    int setEnable(int accountaccuracyid);

    int setDisable(int accountaccuracyid);

    int delete(int accountaccuracyid);

    List<Accountaccuracy> searchPageByKeywords(Map<String, Object> conditions, DataPager pager);
}
