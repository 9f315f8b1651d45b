/*
 * Data-access interface for Dictionary entries, queried by brand, father id, type and name, with
 * enable, disable and logical delete by dnid. Several max-number reads return String values. Two
 * of them take dntype as different types: getMaxNo takes an Integer and getMaxdnno takes a String.
 */
package com.norsavan.dao;

import com.norsavan.model.Dictionary;
import com.norsavan.model.RemarkType;
import java.util.List;
import java.util.Map;

public interface DictionaryDao extends BaseDao<Dictionary> {

    List<Dictionary> getByBrandid(Integer brandid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Dictionary> searchPage(Map<String, Object> conditions);

    List<Dictionary> getByBrandidFid(Integer brandid, Integer fatherid);

    List<Dictionary> getByDntype(Integer dntype);

    /**
     * Returns RemarkType rows rather than Dictionary rows.
     */
    List<RemarkType> getRemarkType();

    Integer setEnable(Integer dnid);

    Integer setDisable(Integer dnid);

    List<Dictionary> getByFatherid(Integer dnid);

    Integer logicDel(Integer dnid);

    List<Dictionary> getFatherid();

    List<Dictionary> getChildren(Integer fatherid);

    Integer updateDnname(Dictionary dictionary);

    Integer updateFid(Dictionary dictionary);

    /**
     * Returns the matching rows as a list, not as a count or a boolean.
     */
    List<Dictionary> isExist(Map<String, Object> conditions);

    String getLevelMaxAreano(Integer fatherid);

    List<Dictionary> getIDByName(String dnname);

    Integer checkReason(Map<String, Object> map);

    String getMaxNo(Integer dntype);

    String getMaxdnno(String dntype);

    String getMaxdnnob(Integer brandid);

    String getMaxdnnodishes(Integer brandid);

    List<Map<String, Object>> getRcRemark(Map<String, Object> reqMap);
}
