/*
 * KdsInfo reads per blid, an Integer show check, a KdsInfo insert, and OgnKds rows per ognid.
 */
package com.norsavan.dao;

import com.norsavan.bean.kds.KdsInfo;
import com.norsavan.model.OgnKds;
import java.util.List;

public interface KdsDao {

    List<KdsInfo> getKdsids(Integer blid);

    Integer isKdsShow(Integer dishesid, String id, Integer practiceid);

    void insertKdsInfo(KdsInfo kdsInfo);

    List<OgnKds> getKdsinfosByognid(Integer ognid);
}
