/*
 * Declares lookup, listing, insert and update for Billdetailedtmp records, a lookup by dishesno,
 * and a void insertToDishTmp taking two ids.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailedtmp;
import java.util.List;
import java.util.Map;

public interface BilldetailedtmpService {

    Billdetailedtmp get(int billdetailedid);

    List<Billdetailedtmp> getAll();

    int insert(Billdetailedtmp billdetailedtmp);

    int insertSelective(Billdetailedtmp billdetailedtmp);

    int update(Billdetailedtmp billdetailedtmp);

    int updateSelective(Billdetailedtmp billdetailedtmp);

    /**
     * Returns a String-keyed map rather than a Billdetailedtmp, so callers read fields by key.
     */
    Map<String, Object> getByDishesno(String dishesno);

    void insertToDishTmp(int billdetailedlid, int billdetailedid);
}
