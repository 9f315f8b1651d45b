/*
 * Declares Parametersetting reads and writes per ognid, with argument-free Property and Easyset
 * reads. All writes but insertOgnid take loose maps, and the mapper statements decide their keys.
 * insertOgnid takes a whole Parametersetting instead.
 */
package com.norsavan.dao;

import com.norsavan.model.Easyset;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Property;
import java.util.List;
import java.util.Map;

public interface ParametersettingDao extends BaseDao<Parametersetting> {

    List<Property> getPropertys();

    List<Easyset> getEasysets();

    List<Parametersetting> getByOgnid(Integer ognid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Parametersetting> searchPage(Map<String, Object> conditions);

    Parametersetting getCashStatus(Integer ognid);

    Integer insertparam(Map<String, Object> param);

    Integer updateparam(Map<String, Object> param);

    /**
     * Has the same argument and return type as getByOgnid but is bound to a separate statement.
     */
    List<Parametersetting> getOgnid(Integer ognid);

    Integer insertOgnid(Parametersetting parametersetting);

    Integer insertPara(Map<String, Object> para);

    Parametersetting getBySqmarley(Integer ognid);

    /**
     * Pairs with insertt: both take a params map and return an Integer.
     */
    Integer updatee(Map<String, Object> params);

    Integer insertt(Map<String, Object> params);

    Integer getByOgnsqmarley(Integer ognid);

    Parametersetting getzsc(Integer ognid);

    Integer updatecalculated(Map<String, Object> map);

    Integer insertCalculated(Map<String, Object> map);

    Easyset getEasyset();
}
