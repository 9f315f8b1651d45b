package com.norsavan.dao;

import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.Spellfooddetailed;
import java.util.List;

public interface SpellfooddetailedDao extends BaseDao<Spellfooddetailed> {

    List<ShSpellfooddetailed> getUploadToCloudData(List<String> billStrs);

    List<Spellfooddetailed> getByBillid(String billid);

    Spellfooddetailed getInvolveid(Integer spellfooddetailedid);

    void update(String billid, Integer spellfooddetailedid);
}
