/*
 * Serves set-menu detail rows, and most methods pass straight through to the package-detail DAO.
 * getPackageDetail holds the real logic. It resolves the table's current menu when none is given
 * and loads the package's detail rows for the current price type and business date. For each row
 * it gathers dish, spec, practice, cost, menu-price and auxiliary-type data into a bean. With
 * sellFlag 1 it also checks sold-out state and returns early with code "1" when a main course is
 * sold out. The map overload only unpacks arguments and delegates to it.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.PackageDetailedBean;
import com.norsavan.common.DataPager;
import com.norsavan.dao.AuxiliarydishestypeDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.MenudishesDao;
import com.norsavan.dao.MenudishescostDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PackagedetailedDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.model.Auxiliarydishestype;
import com.norsavan.model.Configure;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Guqing;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Packagedetailed;
import com.norsavan.model.Practice;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.PackagedetailedService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * PackagedetailedSerivce的实现类
 */

@Service
public class PackagedetailedServiceImpl implements PackagedetailedService {

    @Autowired
    private PackagedetailedDao packagedetailedDao;

    @Autowired
    private AuxiliarydishestypeDao auxiliarydishestypeDao;

    @Autowired
    private DishesDao dishesDao;

    @Autowired
    private PracticeDao practiceDao;

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private DishespracticeDao dishespracticeDao;

    @Autowired
    private MenudishescostDao menudishescostDao;

    @Autowired
    private GuqingDao guqingDao;

    @Autowired
    private MenudishesDao menudishesDao;
    /**
     * Injected by bean name; used only to find the menu now in force for a table when
     * getPackageDetail is given no menuid.
     */
    @Resource(name = "menuServiceImpl")
    private MenuService menuService;
    /**
     * Supplies the current price-type id that getPackageDetail passes into the detail-row query.
     */
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    /**
     * Gives the menu-level price row for a dish and spec, which supplies the dish alias and
     * overriding commission prices.
     */
    @Autowired
    private MenudishespriceDao menudishespriceDao;

    /**
     * Translates dish, spec and practice names through baseDataTranslate, keyed by table name, id
     * and fallback text.
     */
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Supplies the cached Configure whose multilingual flag chooses between a translated dish name
     * and the menu alias.
     */
    @Autowired
    private CacheService cacheService;


    /**
     * Supplies the date string passed as the last argument of the detail-row query.
     */
    @Autowired
    private CarryOverDateService carryOverDateService;

    /**
     * 通过主键获得套餐明细对象
     *
     * @param packaged
     * @return
     */
    @Override
    public Packagedetailed get(int packaged) {
        return packagedetailedDao.get(packaged);
    }

    /**
     * 根据所属套餐id获得套餐对象列表
     *
     * @param pdid
     * @return
     */
    @Override
    public List<Packagedetailed> getByPdid(int pdid) {
        return packagedetailedDao.getByPdid(pdid);
    }


    @Override
    public List<Dishes> getDishesByPdid(int pdid) {
        return packagedetailedDao.getDishesByPdid(pdid);
    }

    @Override
    public List<Packagedetailed> getByDishesid(int dishesid) {
        return packagedetailedDao.getByDishesid(dishesid);
    }

    @Override
    public List<Packagedetailed> getByDishesidAndDnid(int dnid, int dishesid) {
        return packagedetailedDao.getByDishesidAndDnid(dnid, dishesid);
    }

    /**
     * 根据加料dishesid 取得其所在的套餐detail列表。主要用于做法
     *
     * @param pracitceid 加料
     * @param dishesid   套餐菜
     * @return list
     */
    @Override
    public List<Packagedetailed> getByDishesidAndPracticeid(int pracitceid, int dishesid) {
        return packagedetailedDao.getByDishesidAndPracticeid(pracitceid, dishesid);
    }

    @Override
    public List<Dishes> getDishesByDishesid(int dishesid) {
        return packagedetailedDao.getDishesByDishesid(dishesid);
    }

    /**
     * 根据rpdid 获得套餐明细列表
     *
     * @param rpdid 附加菜品id
     * @return list
     */
    @Override
    public List<Packagedetailed> getByRpdid(int rpdid) {
        return packagedetailedDao.getByRpdid(rpdid);
    }

    @Override
    public List<Auxiliarydishestype> getAuxiliarydishestypeByRpdid(int rpdid) {
        return packagedetailedDao.getAuxiliarydishestypeByRpdid(rpdid);
    }

    /**
     * 获得所有套餐明细对象列表
     *
     * @return
     */
    @Override
    public List<Packagedetailed> getAll() {
        return packagedetailedDao.getAll();
    }

    /**
     * 插入一条套餐明细对象记录
     *
     * @param packagedetailed
     * @return
     */
    @Override
    public int insert(Packagedetailed packagedetailed) {
        return packagedetailedDao.insert(packagedetailed);
    }

    /**
     * 选择性插入一条套餐明细对象记录（只对非null属性有效）
     *
     * @param packagedetailed
     * @return
     */
    @Override
    public int insertSelective(Packagedetailed packagedetailed) {
        return packagedetailedDao.insertSelective(packagedetailed);
    }

    /**
     * 修改一条套餐明细对象记录
     *
     * @param packagedetailed
     * @return
     */
    @Override
    public int update(Packagedetailed packagedetailed) {
        return packagedetailedDao.update(packagedetailed);
    }

    /**
     * 选择性修改一条套餐明细对象记录
     *
     * @param packagedetailed
     * @return
     */
    @Override
    public int updateSelective(Packagedetailed packagedetailed) {
        return packagedetailedDao.updateSelective(packagedetailed);
    }

    /**
     * 分页显示套餐明细对象列表
     *
     * @param conditions 动态参数
     * @param pager      分页参数
     * @return
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @Override
    public List<Packagedetailed> searchPage(Map<String, Object> conditions, DataPager pager) {
        // rowStart and pageSize are written into the caller's map, so the count and the page query
        // see the same filters; the count is stored on the pager before the page is read.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());

        int rowCount = packagedetailedDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);

        List<Packagedetailed> list = packagedetailedDao.searchPage(conditions);
        return list;
    }

    /**
     * 删除套餐明细对象
     *
     * @param packaged
     * @return
     */
    @Override
    public int delete(int packaged) {
        // The id goes straight to the DAO; no lookup precedes it and the DAO's int result is
        // returned unchanged.
        return packagedetailedDao.delete(packaged);
    }

    /**
     * Returns a map with list, code and msg. Code is "0" on success, "0713" when no menu is in
     * force, and "1" when a main course is sold out; the last two always carry an empty list.
     */
    @Override
    public Map<String, Object> getPackageDetail(int pdid, String tableno, Integer menuid, int sellFlag) {
        Map<String, Object> resultMap = new HashMap<>();
        List<PackageDetailedBean> packageDetailedBeans = new ArrayList<>();
        List<Packagedetailed> packagedetailedsList = new ArrayList<>();
        // A null menuid is looked up from the table. If that also finds nothing, code "0713" is
        // returned with an empty list and no detail rows are read.
        if (menuid == null) {
            menuid = menuService.getMenuidNow(tableno);
            if (menuid == null) {
                //此菜单未投入使用
                resultMap.put("list", packageDetailedBeans);
                resultMap.put("code", "0713");
                resultMap.put("msg", new HashedMap() {{
                    put("Menudoesnotexist!", null);
                }});
                return resultMap;
            }
        }

        // The business date and current price type are fetched once, then passed with pdid, menuid
        // and tableno to the one detail-row query.
        String date = carryOverDateService.getDate(1);

        int ptid = billPriceService.getPtidNow(false);
        packagedetailedsList = packagedetailedDao.getPackageDetailedBeanByPdid(pdid, menuid, ptid, tableno, date);

        // Both objects are reused across rows: only dishesid and dnid are put into the map each
        // time, overwriting the previous row's values.
        Map<String, Object> getRadeCostMap = new HashMap<>();
        Menudishescost menudishescost = new Menudishescost();
        for (Packagedetailed model : packagedetailedsList) {
            //顾清判断
            if (sellFlag == 1) {
                //顾清套餐主菜
                if (model.getPdtype() == 1 && !"000".equals(tableno)) {
                    // Only main-course rows (pdtype 1) are checked, and table "000" skips the
                    // check. Any sold-out main course throws away the beans built so far and
                    // returns code "1" with the dish name as the message argument.
                    int count = guqingDao.getIsGuqingByDishesidAndDnid(model.getDishesid(), model.getDnid());
                    if (count > 0) {
                        packageDetailedBeans = new ArrayList<>();
                        resultMap.put("list", packageDetailedBeans);
                        resultMap.put("code", "1");
                        resultMap.put("msg", new HashedMap() {{
                            put("Maincourseofsetmenu-{0}hasbeensoldout", new Object[]{model.getDishesname()});
                        }});
                        return resultMap;
                    }
                }
            } else {
                //判断是否顾清 1：是，0：否
                //不做售卖判断时赋-1
                model.setGuqingflag(-1);
            }

            // When sellFlag is not 1 the row's guqingflag is -1 at this point, and it is copied
            // onto the bean below as the "not checked" value.
            PackageDetailedBean packageDetailedBean = new PackageDetailedBean();
            //餐厅一阶菜品价格信息
            Menudishesprice menudishesprice = new Menudishesprice();

            Dishes dishes = new Dishes();
            Map<String, Object> mdpMap = new HashMap<>();
            mdpMap.put("menuid", menuid);
            mdpMap.put("dishesid", model.getDishesid());
            mdpMap.put("dnid", model.getDnid());
            // May be null when the menu has no price row for this dish and spec. Both the alias
            // choice and the commission override below check for that.
            menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);
            Dictionary dictionary = new Dictionary();
            Practice practice = new Practice();
            Dishespractice dishespractice = new Dishespractice();

            // Neither lookup is null-checked: a detail row whose dish or dictionary entry is
            // missing ends in a NullPointerException a few lines down.
            dishes = dishesDao.get(model.getDishesid());
            dictionary = dictionaryDao.get(model.getDnid());

            packageDetailedBean.setPackaged(model.getPackaged());
            packageDetailedBean.setPdid(model.getPdid());
            packageDetailedBean.setDishesid(model.getDishesid());
            packageDetailedBean.setDishesno(dishes.getDishesno());
            //菜品名称
            //获取配置
            Configure configure = cacheService.getConfigure();
            // With multilingual equal to 1 the translated dish name wins. Otherwise the menu alias
            // is used when it is non-empty, falling back to the dish's own name.
            if (configure != null && configure.getMultilingual() == 1) {
                packageDetailedBean.setDishesname(languageDicService.baseDataTranslate("dishes",
                        model.getDishesid(), dishes.getDishesname()));
            } else {
                //菜品别名
                packageDetailedBean.setDishesname(menudishesprice == null || StringUtils.isEmpty(menudishesprice.getDishalias()) ? dishes.getDishesname() : menudishesprice.getDishalias());
            }
            packageDetailedBean.setDnid(model.getDnid());
            packageDetailedBean.setDnname(languageDicService.baseDataTranslate("dictionary",
                    dictionary.getDnid(), dictionary.getDnname()));
            // Nullable numeric fields become 0 on the bean; for example, a null czcount gives 0.0
            // and a null rpdid gives 0, which the auxiliary-type lookup later uses.
            packageDetailedBean.setCzcount(model.getCzcount() != null ? model.getCzcount().doubleValue() : 0);
            packageDetailedBean.setRpjiajiaamount(model.getRpjiajiaamount() != null ? model.getRpjiajiaamount().doubleValue() : 0);
            packageDetailedBean.setPdtype(model.getPdtype());
            packageDetailedBean.setRpdid(model.getRpdid() != null ? model.getRpdid() : 0);
            packageDetailedBean.setGuqingflag(model.getGuqingflag());

            // count is copied only for main-course rows; other rows keep whatever default the bean
            // has.
            if (model.getPdtype() == 1) {
                packageDetailedBean.setCount(model.getCount());
            }

            packageDetailedBean.setChangnameFlag(dishes.getChangnameflag());
            packageDetailedBean.setChangpriceflag(dishes.getChangpriceflag());
            // These dish-level commission prices are replaced further down when a menu price row
            // exists.
            packageDetailedBean.setChefPrice(dishes.getCookcommission() != null ? dishes.getCookcommission().doubleValue() : 0);
            packageDetailedBean.setTakeawayPrice(dishes.getTakeawaycommission() != null ? dishes.getTakeawaycommission().doubleValue() : 0);
            packageDetailedBean.setDeliveryPrice(dishes.getDeliverycommission() != null ? dishes.getDeliverycommission().doubleValue() : 0);
            packageDetailedBean.setOrderPrice(dishes.getOrdercommission() != null ? dishes.getOrdercommission().doubleValue() : 0);
            //餐厅一阶菜品价格信息的原价
            packageDetailedBean.setPrice(model.getPrice());
            packageDetailedBean.setIsnotakeaway(dishes.getIsnotakeaway() != null ? dishes.getIsnotakeaway() : 0);
            packageDetailedBean.setLengthtime(dishes.getLengthtime() != null ? dishes.getLengthtime() : 0);
            packageDetailedBean.setLowestFlag(dishes.getIsnominimum());
            packageDetailedBean.setPacking(dishes.getPacking() != null ? dishes.getPacking().doubleValue() : 0);
            packageDetailedBean.setServiceFlag(dishes.getIsnoproportionservice());

            // A practice id of 0 is treated the same as null, as no practice, so no practice
            // lookup is made.
            if (model.getPracticeid() == null || model.getPracticeid() == 0) {
                packageDetailedBean.setPracticename("");
            } else {
                practice = practiceDao.get(model.getPracticeid());
                packageDetailedBean.setPracticename(languageDicService.baseDataTranslate("practice", practice.getPracticeid(),
                        practice.getPracticename()));
            }

            //核算成本可空
            getRadeCostMap.put("dishesid", model.getDishesid());
            getRadeCostMap.put("dnid", model.getDnid());
            // Cost is looked up by dish and spec alone. When no cost row exists or its ratedcost
            // is null, the bean's ratedcost is left unset instead of 0.
            menudishescost = menudishescostDao.getByMenuDishes(getRadeCostMap);
            if (menudishescost != null && menudishescost.getRatedcost() != null) {
                packageDetailedBean.setRatedcost(menudishescost.getRatedcost());
            }


            packageDetailedBean.setRcId(dishes.getRcid() != null ? dishes.getRcid() : 0);
            packageDetailedBean.setIsNoWeighing(dishes.getIsnoweighing());

            // With no practice, id, name and price are zeroed. Otherwise the dish-practice link
            // supplies the price and the practice record supplies the translated name. That link
            // is not null-checked, so a missing row throws.
            if (model.getPracticeid() == null || model.getPracticeid() == 0) {
                packageDetailedBean.setPracticeid(0);
                packageDetailedBean.setPracticename("");
                packageDetailedBean.setPracticeprice(0);

            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("dishesid", model.getDishesid());
                map.put("practiceid", model.getPracticeid());

                dishespractice = dishespracticeDao.getByDishespractice(map);

                practice = practiceDao.get(model.getPracticeid());
                packageDetailedBean.setPracticeid(model.getPracticeid());
                packageDetailedBean.setPracticename(languageDicService.baseDataTranslate("practice", practice.getPracticeid(),
                        practice.getPracticename()));
                packageDetailedBean.setPracticeprice(dishespractice.getPrice());

                //顾清判断
                if (sellFlag == 1) {
                    // With sellFlag 1, a practice found in the sold-out table marks the row -2.
                    // The row is kept in the list, unlike a sold-out main course, which ends the
                    // call.
                    List<Guqing> practicesGuqing = guqingDao.getByDishesidAndDnid(model.getPracticeid(), 0, 2);
                    if (practicesGuqing != null && practicesGuqing.size() != 0) {
                        packageDetailedBean.setGuqingflag(-2);
                    }
                }
            }
            packageDetailedBean.setMaxcount(model.getMaxcount() != null ? model.getMaxcount().doubleValue() : 0);
            Auxiliarydishestype auxiliarydishestype = new Auxiliarydishestype();
            // rpdid 0 is looked up too; a null result leaves mandatoryNum at 0. For rpdtype 1
            // mandatoryNum is 0, and otherwise it takes the type's count, so rpdtype 2 with count
            // 3 gives 3.
            auxiliarydishestype = auxiliarydishestypeDao.get(packageDetailedBean.getRpdid());
            if (auxiliarydishestype != null) {
                //附加选项 1：必点一份 ；2：可选多份
                if (auxiliarydishestype.getRpdtype() == 1) {
                    packageDetailedBean.setMandatoryNum(0);
                } else {
                    packageDetailedBean.setMandatoryNum(auxiliarydishestype.getCount());
                }
                packageDetailedBean.setRpdtype(auxiliarydishestype.getRpdtype());
                packageDetailedBean.setRpdname(auxiliarydishestype.getRpdname());
            } else {
                packageDetailedBean.setMandatoryNum(0);
            }

            // Menu-level commissions override the dish-level ones set earlier, with null values
            // giving 0. The takeaway price is always set to 0 when a menu price row exists.
            if (menudishesprice != null) {
                packageDetailedBean.setChefPrice(menudishesprice.getCookcommission() == null ? 0 : menudishesprice.getCookcommission().doubleValue());
                packageDetailedBean.setTakeawayPrice(0);
                packageDetailedBean.setDeliveryPrice(menudishesprice.getDeliverycommission() == null ? 0 : menudishesprice.getDeliverycommission().doubleValue());
                packageDetailedBean.setOrderPrice(menudishesprice.getOrdercommission() == null ? 0 : menudishesprice.getOrdercommission().doubleValue());
            }

            // An empty or null image path becomes "" so the bean never carries null here.
            packageDetailedBean.setIpadpic(StringUtils.isEmpty(model.getIpadpic()) ? "" : model.getIpadpic()); // 图片地址

            packageDetailedBeans.add(packageDetailedBean);
        }

        // Reached only when no main course was sold out. The list keeps the order of the detail
        // rows the DAO returned.
        resultMap.put("list", packageDetailedBeans);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});


        return resultMap;
    }

    @Override
    public List<Packagedetailed> selectpack(int dishesid) {
        return this.packagedetailedDao.selectpack(dishesid);
    }

    /**
     * Same lookup as getPackageDetail(pdid, tableno, menuid, sellFlag), with the arguments read
     * from the map keys "pdid", "tableno", "menuid" (may be null) and "sellflag". A
     * "methodVersion" key is not read: this class has one version of the lookup.
     */
    @Override
    public Map<String, Object> getPackageDetail(Map<String, Object> packageDetailMap) {
        // pdid must be present and numeric, or this line throws. A missing sellflag defaults to 0,
        // which skips every sold-out check and leaves guqingflag at -1.
        int pdid = Integer.parseInt(packageDetailMap.get("pdid").toString());
        String tableno = packageDetailMap.get("tableno") == null ? null : packageDetailMap.get("tableno").toString();
        Integer menuid = packageDetailMap.get("menuid") == null ? null : Integer.valueOf(packageDetailMap.get("menuid").toString());
        int sellFlag = packageDetailMap.get("sellflag") == null ? 0 : Integer.parseInt(packageDetailMap.get("sellflag").toString());
        return getPackageDetail(pdid, tableno, menuid, sellFlag);
    }

}
