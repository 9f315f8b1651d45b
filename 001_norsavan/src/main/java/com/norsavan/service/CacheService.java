/*
 * Declares getters for configuration and reference objects such as Parametersetting,
 * Organizations, Configure and Property, most taking no input. Other members are list lookups by
 * menu id, a clearCache call and String getters, two of which are overloaded with a Language.
 */
package com.norsavan.service;

import com.norsavan.bean.DishCategoryC;
import com.norsavan.bean.OssClientConfig;
import com.norsavan.bean.TableStatusBean;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Configure;
import com.norsavan.model.CrmSystem;
import com.norsavan.model.Easyset;
import com.norsavan.model.Language;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.model.MemberConsume;
import com.norsavan.model.MobilePayment;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgmemberstore;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Property;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.ThirdMorgInfo;
import java.util.List;

public interface CacheService {

    /**
     * Takes a Table and two ints, dishesid then rcid; swapping the ints compiles, so keep this
     * order.
     */
    int getBaseCostDepartment(Table table, int dishesid, int rcid);

    ThirdPartBean alipayFreeMoneyValidate();

    Parametersetting getParameterSetting();

    Property getPropertys();

    Brandparameterset getBrandparameterset();

    Organizations getOrganizations();

    List<Specialdishes> getSpecialDishess(int menuid, String grade);

    List<Mealmarkdishes> getMealmarkdishesByMenid(int menid);

    /**
     * Takes an int type, unlike the no-argument getTableStatusBeans in ApiCacheService, though
     * both return List<TableStatusBean>.
     */
    List<TableStatusBean> getTableStatusBeans(int type);

    int getYzorWeish();

    Configure getConfigure();

    Easyset getEasySet();

    List<DishCategoryC> getDishCategoryCFromCache(int menuid);

    String getBrand();

    List<MemberConsume> memberConsumeCache();

    /**
     * The only void member here; its boolean languageFlag is the sole input that shapes a call.
     */
    void clearCache(boolean languageFlag);

    int getOmpSchema();

    /**
     * Shares its return type and empty parameter list with getOrganizations, so the two cannot be
     * told apart by signature; the same holds for getNoCacheConfigure and getConfigure.
     */
    Organizations getNoCacheOrganizations();

    String useNewDishFlag();

    String getTeaName();

    String getServiceName();

    MobilePayment getMobilePayments();

    Configure getNoCacheConfigure();

    String getOmpOrderMapping(String omporderuuid);

    CrmSystem getCrmSystem();

    ThirdMorgInfo getThirdMorgInfo();

    String getBillUploadMode();

    OssClientConfig getOssConfig();

    Orgmemberstore getOrgmemberstore();

    String getTeaName(Language language);

    String getServiceName(Language language);
}
