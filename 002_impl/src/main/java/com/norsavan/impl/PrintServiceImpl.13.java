package com.norsavan.impl;
import com.norsavan.bean.OrderDishesSummaryBean;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Language;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds printable text for sold-out dishes and the after-meal dish summary for a table, and
 * either prints that summary or returns it as a list.
 */
@Service
public class PrintServiceImpl implements PrintService {
    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BillDao billDao;

    @Autowired
    private TableDao tableDao;

    @Resource(name="printServiceImpl1")
    private PrintService1 printService1;


    @Autowired
    private LanguageDicService languageDicService;

    /**
     * 获取58mm的估清沽清时间制的文本数据
     */
    private String getGuqingDishesStr58(Language language, Map<String, List<SaleOffInfoBean>> guqingMap,Userinfo userinfo){
        // SimpleDateFormat is not thread-safe, so a new one is made per call instead of being
        // shared by the singleton service.
        SimpleDateFormat sp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Each key picks one sold-out category. A missing key or an empty list skips that whole
        // section, header included.
        List<SaleOffInfoBean> timeDishes = guqingMap.get("time");
        List<SaleOffInfoBean> dayDishes = guqingMap.get("day");
        List<SaleOffInfoBean> longTimeDishes = guqingMap.get("longtime");
        List<SaleOffInfoBean> numDishes = guqingMap.get("num");

        String dishesDataStr = "";
        String str = "";
        String str1 = "";
        String str2 = "";
        String blank_="";

        // Every header line is padded to 32 characters, the line width used throughout for 58mm
        // paper.
        str = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Operator:")+userinfo.getEpname();
        blank_ = ComputeUtil.getBlank(str, 32);
        dishesDataStr += str;
        dishesDataStr += blank_;
        dishesDataStr += "\r\n";

        str1 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Time:")+sp.format(new Date());
        blank_ = ComputeUtil.getBlank(str1, 32);
        dishesDataStr += str1;
        dishesDataStr += blank_;
        dishesDataStr += "\r\n";

        // The 32-dash rule matches the 32-character line width.
        for(int i = 0;i < 32;i++){
            dishesDataStr += "-";
        }

        if(timeDishes != null && timeDishes.size() > 0){
            str = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Soldoutdishesofthismeal***");
            str1 = "";

            blank_ = ComputeUtil.getBlank(str, 32);
            // The title is centred by splitting the padding from getBlank in half. For example, if
            // getBlank returns 11 blanks, 5 go on each side, because integer division drops the
            // odd one.
            for(int i = 0;i < (blank_.length()/2);i++){
                str1 += " ";
            }
            dishesDataStr += "\r\n";
            dishesDataStr += str1;
            dishesDataStr += str;
            dishesDataStr += str1;
            dishesDataStr += "\r\n";

            for(int i = 0;i < 32;i++){
                dishesDataStr += "-";
            }
            dishesDataStr += "\r\n";

            if(timeDishes != null && timeDishes.size() != 0){
                // 打印标题
                str = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
                str1 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode");
                str2 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unit");
                blank_ = ComputeUtil.getBlank(str, 13);
                dishesDataStr += str;
                dishesDataStr += blank_;

                blank_ = ComputeUtil.getBlank(str1, 13);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                dishesDataStr += str2;
                dishesDataStr += "\r\n";

                for (SaleOffInfoBean dishes : timeDishes) {
                    //打印分页时间制估清数据
                    str = languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname()).length() > 13 ? languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname()).substring(0, 13) : languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname());
                    str1 = dishes.getDishesno();
                    str2 = languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",dishes.getDnid(),dishes.getDnname());

                    blank_ = ComputeUtil.getBlank(str, 13);
                    dishesDataStr += str;
                    dishesDataStr += blank_;
                    blank_ = ComputeUtil.getBlank(str1, 13);
                    dishesDataStr += str1;
                    dishesDataStr += blank_;
                    dishesDataStr += str2;
                    // The line break is left off when the dish id equals that of the list's last
                    // entry, so the block ends without one. Each following section starts with its
                    // own "\r\n".
                    if (dishes.getDishesid() != timeDishes.get(timeDishes.size() - 1).getDishesid()) {
                        dishesDataStr += "\r\n";
                    }
                }
            }
        }

        // Each later section opens with a line break and a rule, because the previous section's
        // last row has no trailing break.
        if(dayDishes != null && dayDishes.size() > 0){
            dishesDataStr += "\r\n";
            for(int i = 0;i < 32;i++){
                dishesDataStr += "-";
            }
            str = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Soldoutdishesoftoday***");
            str1 = "";
            blank_ = ComputeUtil.getBlank(str, 32);
            for(int i = 0;i < (blank_.length()/2);i++){
                str1 += " ";
            }
            dishesDataStr += "\r\n";
            dishesDataStr += str1;
            dishesDataStr += str;
            dishesDataStr += str1;
            dishesDataStr += "\r\n";

            for(int i = 0;i < 32;i++){
                dishesDataStr += "-";
            }

            dishesDataStr += "\r\n";
            if(dayDishes != null && dayDishes.size() != 0){
                // 打印标题
                str = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
                str1 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode");
                str2 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unit");
                blank_ = ComputeUtil.getBlank(str, 13);
                dishesDataStr += str;
                dishesDataStr += blank_;
                blank_ = ComputeUtil.getBlank(str1, 13);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
                for(SaleOffInfoBean dishes: dayDishes){
                    str = languageDicService.baseDataTranslate( language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname()).length() > 13 ? languageDicService.baseDataTranslate( language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname()).substring(0,13) : languageDicService.baseDataTranslate( language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname());
                    str1 = dishes.getDishesno();
                    str2 = languageDicService.baseDataTranslate( language.getLanguageid(),"dictionary",dishes.getDnid(),dishes.getDnname());

                    blank_ = ComputeUtil.getBlank(str, 13);
                    dishesDataStr += str;
                    dishesDataStr += blank_;
                    blank_ = ComputeUtil.getBlank(str1, 13);
                    dishesDataStr += str1;
                    dishesDataStr += blank_;
                    dishesDataStr += str2;
                    if(dishes.getDishesid() != dayDishes.get(dayDishes.size() - 1).getDishesid() ){
                        dishesDataStr += "\r\n";
                    }
                }
            }
        }

        if(longTimeDishes != null && longTimeDishes.size() > 0){
            dishesDataStr += "\r\n";
            for(int i = 0;i < 32;i++){
                dishesDataStr += "-";
            }
            str = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Long-termsoldoutdishes***");
            str1 = "";
            blank_ = ComputeUtil.getBlank(str, 32);
            for(int i = 0;i < (blank_.length()/2);i++){
                str1 += " ";
            }
            dishesDataStr += "\r\n";
            dishesDataStr += str1;
            dishesDataStr += str;
            dishesDataStr += str1;
            dishesDataStr += "\r\n";

            for(int i = 0;i < 32;i++){
                dishesDataStr += "-";
            }

            dishesDataStr += "\r\n";

            if(longTimeDishes != null && longTimeDishes.size() != 0){
                // 打印标题
                str = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
                str1 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode");
                str2 = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unit");
                blank_ = ComputeUtil.getBlank(str, 13);
                dishesDataStr += str;
                dishesDataStr += blank_;
                blank_ = ComputeUtil.getBlank(str1, 13);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
                for(SaleOffInfoBean dishes: longTimeDishes){
                    str = languageDicService.baseDataTranslate( language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname()).length() > 13 ? languageDicService.baseDataTranslate( language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname()).substring(0,13) : languageDicService.baseDataTranslate( language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname());
                    str1 = dishes.getDishesno();
                    str2 = languageDicService.baseDataTranslate( language.getLanguageid(),"dictionary",dishes.getDnid(),dishes.getDnname());
                    blank_ = ComputeUtil.getBlank(str, 13);

                    dishesDataStr += str;
                    dishesDataStr += blank_;
                    blank_ = ComputeUtil.getBlank(str1, 13);
                    dishesDataStr += str1;
                    dishesDataStr += blank_;
                    dishesDataStr += str2;
                    if(dishes.getDishesid() != longTimeDishes.get(longTimeDishes.size() - 1).getDishesid() ){
                        dishesDataStr += "\r\n";
                    }
                }
            }
        }

        if(numDishes != null && numDishes.size() > 0){
            dishesDataStr += "\r\n";
            for(int i = 0;i < 32;i++){
                dishesDataStr += "-";
            }
            str = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Limiteddishes***");
            str1 = "";
            blank_ = ComputeUtil.getBlank(str, 32);
            for(int i = 0;i < (blank_.length()/2);i++){
                str1 += " ";
            }
            dishesDataStr += "\r\n";
            dishesDataStr += str1;
            dishesDataStr += str;
            dishesDataStr += str1;
            dishesDataStr += "\r\n";
            for(int i = 0;i < 32;i++){
                dishesDataStr += "-";
            }
            // Unlike the other sections, the line break after the rule is added here, inside the
            // check, before the column titles.
            if(numDishes != null && numDishes.size() != 0){
                // 打印标题
                dishesDataStr += "\r\n";
                blank_ = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname"), 8);
                dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
                dishesDataStr += blank_;
                blank_ = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Meallimit"), 8);
                dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Meallimit");
                dishesDataStr += blank_;
                blank_ = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode"), 8);
                dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode");
                dishesDataStr += blank_;
                dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unit");
                dishesDataStr += "\r\n";
                String st = "";
                for(SaleOffInfoBean dishes: numDishes){
                    // The limited-count section has four columns, so each is 8 wide and the dish
                    // name is cut to 6 characters. For example, a 10-character name prints as its
                    // first 6 characters plus the padding to 8.
                    str = languageDicService.baseDataTranslate( language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname()).length() > 6 ? languageDicService.baseDataTranslate( language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname()).substring(0,6) : languageDicService.baseDataTranslate( language.getLanguageid(),"dishes",dishes.getDishesid(),dishes.getDishesname());
                    // The sale limit is printed as a plain number in its own 8-wide column.
                    st = String.valueOf(dishes.getSalenum());
                    str1 = dishes.getDishesno();
                    str2 = languageDicService.baseDataTranslate( language.getLanguageid(),"dictionary",dishes.getDnid(),dishes.getDnname());
                    blank_ = ComputeUtil.getBlank(str, 8);

                    dishesDataStr += str;
                    dishesDataStr += blank_;
                    blank_ = ComputeUtil.getBlank(st, 8);
                    dishesDataStr += st;
                    dishesDataStr += blank_;
                    blank_ = ComputeUtil.getBlank(str1, 8);
                    dishesDataStr += str1;
                    dishesDataStr += blank_;
                    dishesDataStr += str2;
                    if(dishes.getDishesid() != numDishes.get(numDishes.size() - 1).getDishesid() ){
                        dishesDataStr += "\r\n";
                    }
                }
            }
        }
        return dishesDataStr;
    }

    /**
     * title: 客后打印菜品清单
     */
    @Override
    public Map<String, Object> printDishesSummary( Map<String, Object> reqMap) throws Exception {
        Map<String, Object> resultMap = new HashMap<String, Object>();

        // tableno, epno, isPrint and computerIp must all be present. toString() on a missing key
        // throws NullPointerException, and isPrint must be an Integer or the cast throws
        // ClassCastException.
        String tableno = reqMap.get("tableno").toString();
        String epno = reqMap.get("epno").toString();
        int isPrint = (int) reqMap.get("isPrint");
        String computerIp = reqMap.get("computerIp").toString();
        int billtype = 0;
        if(reqMap.get("billtype") != null){
            billtype = (int) reqMap.get("billtype");
        }

        //桌台是否存在或者是否正在餐饮消费中
        Table table = tableDao.getByTableno(tableno);
        // Both error paths answer with code "1" and a message map holding only a message key with
        // a null value. Success answers use code "0".
        if(table == null){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{
                put("Thetabledoesnotexistorthetablestatusisincorrect!" , null);
            }});
            return resultMap;
        }

        // This method works only with the open bill found for the table, or with the status-3 bill
        // as a fallback.
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        if(billlist == null){
            //桌台上没有正在营业的账单,先检查status=3的账单
            Map<String, Object> map = billDao.getUnCleanTable(table.getTableid());
            // A table with neither an open bill nor a status-3 bill is reported with code "1"
            // rather than an empty list.
            if (map==null){
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap(){{
                    put("Thetablebilldoesnotexist!" , null);
                }});
                return resultMap;
            }
            // The map from getUnCleanTable must hold an Integer under "billid". The cast fails on
            // any other type.
            Bill bill = billDao.get((Integer)map.get("billid"));
            billlist = new Billlist();
            // The converter is registered on the shared BeanUtilsBean singleton, so a null date
            // copies as null instead of failing the copy. The registration stays in effect for
            // every later BeanUtils conversion to java.util.Date in this JVM, not just this call.
            BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
            // Same-named properties are copied from the status-3 Bill into a fresh Billlist, so
            // the rest of the method can treat both cases the same way.
            BeanUtils.copyProperties(billlist,bill);
        }
        List<Billdetailedlist> billdetailedlists = this.getDishesSummary(billlist.getBillid(), tableno, isPrint);
        // With isPrint 1 the lines go straight to the printer and the response carries no "list".
        // Lines with a count of 0 are left out of the printout.
        if(isPrint == 1){
            List<Billdetailedlist> bdlList = new ArrayList<>();
            for(Billdetailedlist bdl : billdetailedlists){
                if(bdl.getCount() == 0){continue;}
                bdlList.add(bdl);
            }

            printService1.customerPrint(bdlList, billlist, table, epno,computerIp, 1, 2);

            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap(){{
                put("Printedsuccessfully!" , null);
            }});
            return resultMap;

        }
        // 格式化时间HH:mm
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        List<OrderDishesSummaryBean> odsbList = new ArrayList<OrderDishesSummaryBean>();
        // Names are overwritten in place with the translated text before being copied into the
        // response bean.
        for(Billdetailedlist bdl : billdetailedlists){
            bdl.setDishesname(languageDicService.baseDataTranslate("dishes",bdl.getDishesid().intValue(),bdl.getDishesname()));
            bdl.setDnname(languageDicService.baseDataTranslate("dictionary",bdl.getDnid(),bdl.getDnname()));
            bdl.setPracticename(languageDicService.baseDataTranslate("practice",bdl.getPracticeid(),bdl.getPracticename()));
            // Translation is done before this check, so the Billdetailedlist objects are renamed
            // even when the line is then skipped.
            if(bdl.getCount() == 0){continue;}
            OrderDishesSummaryBean odsb = new OrderDishesSummaryBean();
            odsb.setBackbilldetailedid(bdl.getBackbilldetailedid());
            odsb.setBilldetailedid(bdl.getBilldetailedid());
            odsb.setMenuid(bdl.getMenuid());
            odsb.setDishesid(bdl.getDishesid());
            //判断菜品是否是套餐
            if(bdl.getPackageitemid() != 0){//处理套餐明细菜品，套餐明细id大于零，该条记录是套餐明细菜品
                if(bdl.getIsmoredictionary() == 1){
                    // When ismoredictionary is 1, the unit name is appended after a "/" so dishes
                    // with several units can be told apart.
                    odsb.setDishesname(bdl.getDishesname() + "/" + bdl.getDnname());
                }else{
                    odsb.setDishesname(bdl.getDishesname());
                }
                odsb.setDishesname("|-"+odsb.getDishesname());
            }else if(bdl.getPackageflag() == 0 && bdl.getPackageitemid() == 0){//处理点餐非套餐菜品
                if(bdl.getIsmoredictionary() == 1){
                    odsb.setDishesname(bdl.getDishesname() + "/" + bdl.getDnname());
                }else{
                    odsb.setDishesname(bdl.getDishesname());
                }
            }else{//处理套餐菜品
                odsb.setDishesname(bdl.getDishesname());
            }
            odsb.setDishesno(bdl.getDishesno());
            odsb.setDnid(bdl.getDnid());
            odsb.setDnname(bdl.getDnname());
            odsb.setPracticeid(bdl.getPracticeid());
            odsb.setPracticename(bdl.getPracticename());
            odsb.setPracticetype(bdl.getPracticetype());
            odsb.setPracticeamount(bdl.getPracticeamount());
            odsb.setPrice(bdl.getPrice());
            odsb.setPricea(bdl.getPricea());
            odsb.setPackdetailprice(bdl.getPackdetailprice());
            odsb.setCount(bdl.getCount());
            odsb.setIsnoweighing(bdl.getIsnoweighing());
            odsb.setCzcount(bdl.getCzcount());
            odsb.setSendtime(bdl.getSendtime());
            odsb.setUseepname(bdl.getUseepname());
            // A null remark becomes "" so callers always receive a string.
            odsb.setRemark(bdl.getRemark() == null ? "" : bdl.getRemark());
            odsb.setSpecialOffer(bdl.getSpecialOffer());
            odsb.setFreeflag(bdl.getFreeflag());
            odsb.setDandiscountflag(bdl.getDandiscountflag());
            odsb.setPackageflag(bdl.getPackageflag());
            odsb.setPackageitemid(bdl.getPackageitemid());
            odsb.setPackagezfflag(bdl.getPackagezfflag());
            // The stored extra amount is per unit and is scaled by the line count here. For
            // example, 2.5 with a count of 3 gives 7.5.
            odsb.setRpjiajiaamount(ComputeUtil.mul(bdl.getRpjiajiaamount(), bdl.getCount()));
            odsb.setIsCheckout(bdl.getIsCheckout());
            // The pay time is reduced to HH:mm, and an unpaid line gets "" rather than null.
            if(bdl.getPaytime() != null){
                odsb.setPaytime(sdf.format(bdl.getPaytime()));
            }else{
                odsb.setPaytime("");
            }

            odsbList.add(odsb);
        }

        resultMap.put("list", odsbList);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{
            put("Successfuloperation!" , null);
        }});

        return  resultMap;
    }
}
