/*
 * Mapper for Spellfooddetailed over BaseDao. It returns ShSpellfooddetailed rows for cloud upload
 * for a list of bill strings, the rows of one bill and one row by its id. It also offers an update
 * keyed by bill id and row id.
 */
package com.norsavan.dao;

import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.Spellfooddetailed;
import java.io.Serializable;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface SpellfooddetailedDao extends BaseDao<Spellfooddetailed> {

    List<ShSpellfooddetailed> getUploadToCloudData(@Param("billStrs") List<String> billStrs);

    List<Spellfooddetailed> getByBillid(Serializable billid);

    Spellfooddetailed getInvolveid(Integer spellfooddetailedid);

    void update(Serializable billid, Integer spellfooddetailedid);
}
