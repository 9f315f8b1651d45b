package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private LanguageDao languageDao;
    @Autowired
    private LanguageDicService languageDicService;

    //建档沽清打印
//    打印内容依次为：操作员与时间，
//    “本餐段沽清菜品”标题及其菜品列表，
//    “今日沽清菜品”标题及其菜品列表，
//    “长期沽清菜品”标题及其菜品列表，
//    “限量菜品”标题及其菜品列表（含限量数量）。
    public void guqingPrint( Map<String,List<SaleOffInfoBean>> guqingMap, Userinfo userinfo,String computerip) {
    //开启建档打印，查询建档打印终端
        List<Printerdevicetypebill> printerdevicetypebills = getPrinterDeviceTypeBill(26);//获取建档打印终端
        // With no terminal configured for this bill type, nothing is printed or stored.
        if(printerdevicetypebills==null ||printerdevicetypebills.size()==0 ) return ;
        Organizations organizations = cacheService.getOrganizations();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //存储菜品的信息 保存在printerinfo
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills){
            //构造打印数据 发给不同 终端 打印不同的语种
            //先查终端 在查语种
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
            // Only devices found for this computer IP with localorremoteflag 1 get a row. All
            // other bill terminals are skipped silently.
            if(printerdevice!=null && printerdevice.getLocalorremoteflag()==1) {
                //查询语种
                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());
                // When the device's langid has no language row, zh/CN with id 1 is used, so the
                // translation calls below never receive a null language.
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);
                }
                //根据语种封装打印信息
                String remark = this.getGuqingDishesStr(language, guqingMap, userinfo);
                String remark58 = this.getGuqingDishesStr58(language, guqingMap, userinfo);
                //保存打印数据
                Printerinfo printerinfo = new Printerinfo();
                printerinfo.setPdguid(printerdevice.getPdguid());//发起终端
                // When bypdid is null or empty, the row falls back to a fixed GUID instead of
                // leaving the actual printing terminal blank.
                printerinfo.setBypdguid((printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("")) ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");//实际打印终端
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());//票据类型
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());//小票类型
                // Each device gets its own random taskgroup, so rows inserted for different
                // terminals never share a group.
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                // senderguid holds the device's computer IP, not a GUID.
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());

                // Sold-out prints have no order or table, so these head fields are sent as empty
                // strings.
                HeadData headData = new HeadData();
                headData.setGuid("");
                headData.setBlname("");
                headData.setTableno("");
                headData.setTablename("");
                headData.setTime(dateFormat.format(new Date()));
                // userinfo must not be null. It is dereferenced here and in the text builders.
                headData.setEpno(userinfo.getEpno());
                headData.setEpname(userinfo.getEpname());
                headData.setHotelname(organizations.getOgnname());
                // The alias names are translated here, before translateheadata handles the rest of
                // the head data.
                headData.setTaskname(translateString(printerdevicetypebill.getPitaliasname(), language));
                headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(), language));
                //将需要翻译的内容翻译成对应的语种内容
                this.translateheadata(headData, language);
                // A fresh ObjectMapper is created for each device. It serializes both the head
                // data and the dish data.
                ObjectMapper mapper = new ObjectMapper();
                String headDataStr = "";
                // If serialization fails, an empty string is stored instead of aborting, and the
                // row is still inserted.
                try {
                    headDataStr = mapper.writeValueAsString(headData);
                } catch (JsonProcessingException e) {
                    headDataStr = "";
                }
                printerinfo.setHeaddata(headDataStr);

                // The dish data is a single entry whose remark carries the whole pre-formatted
                // text block.
                List<DishesData> dishesDatas = new ArrayList<DishesData>();
                DishesData dishesData = new DishesData();
                // Paper type 58 takes the remark58 layout. Every other value takes the default
                // layout.
                if (printerdevice.getPapertype() == 58) {
                    dishesData.setRemark(remark58);
                } else {
                    dishesData.setRemark(remark);
                }
                dishesDatas.add(dishesData);
                String dishesDataStr = "";
                try {
                    dishesDataStr = mapper.writeValueAsString(dishesDatas);
                } catch (JsonProcessingException e) {
                    dishesDataStr = "";
                }
                printerinfo.setDishesdata(dishesDataStr);
                // One row is inserted per qualifying device. An exception from insert stops the
                // loop, and later devices get nothing.
                printerinfoDao.insert(printerinfo);
            }
        }
    }
//    沽清菜品按 key 分为4组：
//    time	早中晚餐沽清菜品
//    day	今日沽清菜品
//    longtime	长期沽清菜品
//    num	限量菜品
    private String getGuqingDishesStr(Language language,Map<String,List<SaleOffInfoBean>> guqingMap,Userinfo userinfo) {
        // The formatter is created per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // guqingMap itself must not be null. A missing key yields null, and that section is
        // skipped.
        List<SaleOffInfoBean> timeDishes =  guqingMap.get("time");   //早中晚餐沽清菜品
        List<SaleOffInfoBean> dayDishes =  guqingMap.get("day") ;   //今日沽清菜品
        List<SaleOffInfoBean> longTimeDishes = guqingMap.get("longtime"); //长期沽清菜品
        List<SaleOffInfoBean> numDishes = guqingMap.get("num"); //限量菜品
        String dishesDataStr = "";
        String text = "";
        String secondText = "";
        String thirdText  = "";
        String padding           = "";
        // Header line: the operator goes on the left and the time on the right, separated by
        // blanks that pad the combined text to 40.
        text = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Operator:") + userinfo.getEpname();
        secondText = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Time:") + dateFormat.format(new Date());
        padding =  ComputeUtil.getBlank(text + secondText,40);
        dishesDataStr += text;
        dishesDataStr += padding;
        dishesDataStr += secondText;

        if(timeDishes!=null&&timeDishes.size()>0){
            dishesDataStr += "\r\n";
            for(int i=0;i<41;i++){
                dishesDataStr += "-";
            }
            text = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Soldoutdishesofthismeal***");
            secondText = "";
            padding =  ComputeUtil.getBlank(text,40);
            // Half of the padding goes on each side of the title to center it. For example, if
            // getBlank returns 12 blanks, 6 spaces go before and 6 after.
            for(int i=0;i<padding.length()/2;i++){
                secondText += " ";
            }
            dishesDataStr += "\r\n";
            dishesDataStr += secondText;
            dishesDataStr += text;
            dishesDataStr += secondText;
            dishesDataStr += "\r\n";
            for(int i=0;i<41;i++){
                dishesDataStr += "-";
            }
            dishesDataStr += "\r\n";
            if(timeDishes!=null&&timeDishes.size()!=0) {
                text = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
                secondText = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode");
                thirdText = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unit");
                // Name and code are padded to 18 columns. The unit is appended last without
                // padding.
                padding =  ComputeUtil.getBlank(text,18);
                dishesDataStr += text;
                dishesDataStr += padding;
                padding =  ComputeUtil.getBlank(secondText,18);
                dishesDataStr += secondText;
                dishesDataStr += padding;
                dishesDataStr += thirdText;
                dishesDataStr += "\r\n";
                for(SaleOffInfoBean dishes:timeDishes){
                    // The stored name and unit name are passed in as the text to use when no
                    // translation exists.
                    text = languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", dishes.getDishesid(),dishes.getDishesname());
                    secondText = dishes.getDishesno();
                    thirdText = languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dishes.getDnid(), dishes.getDnname());
                    padding =  ComputeUtil.getBlank(text,18);
                    dishesDataStr += text;
                    dishesDataStr += padding;
                    padding =  ComputeUtil.getBlank(secondText,18);
                    dishesDataStr += secondText;
                    dishesDataStr += padding;
                    dishesDataStr += thirdText;
                    // A line break is added only when this row's dishesid or dnid differs from the
                    // last row's, so the section ends without a trailing CRLF and the next section
                    // supplies its own leading one.
                    if(dishes.getDishesid()!=timeDishes.get(timeDishes.size()-1).getDishesid() || dishes.getDnid()!=timeDishes.get(timeDishes.size()-1).getDnid()){
                        dishesDataStr += "\r\n";
                    }
                }

            }
        }

        if(dayDishes != null && dayDishes.size()>0){
            dishesDataStr += "\r\n";
            for(int i=0;i<41;i++){
                dishesDataStr += "-";
            }
            text = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Soldoutdishesoftoday***");
            secondText = "";
            padding =  ComputeUtil.getBlank(text,40);
            for(int i=0;i<padding.length()/2;i++){
                secondText += " ";
            }
            dishesDataStr += "\r\n";
            dishesDataStr += secondText;
            dishesDataStr += text;
            dishesDataStr += secondText;
            dishesDataStr += "\r\n";
            for(int i=0;i<41;i++){
                dishesDataStr += "-";
            }
            dishesDataStr += "\r\n";
            if(dayDishes!=null&&dayDishes.size()!=0) {
                text = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
                secondText = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode");
                thirdText = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unit");
                padding =  ComputeUtil.getBlank(text,18);
                dishesDataStr += text;
                dishesDataStr += padding;
                padding =  ComputeUtil.getBlank(secondText,18);
                dishesDataStr += secondText;
                dishesDataStr += padding;
                dishesDataStr += thirdText;
                dishesDataStr += "\r\n";
                for(SaleOffInfoBean dishes:dayDishes){
                    text = languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", dishes.getDishesid(),dishes.getDishesname());
                    secondText = dishes.getDishesno();
                    thirdText = languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dishes.getDnid(), dishes.getDnname());
                    padding =  ComputeUtil.getBlank(text,18);
                    dishesDataStr += text;
                    dishesDataStr += padding;
                    padding =  ComputeUtil.getBlank(secondText,18);
                    dishesDataStr += secondText;
                    dishesDataStr += padding;
                    dishesDataStr += thirdText;
                    if(dishes.getDishesid()!=dayDishes.get(dayDishes.size()-1).getDishesid() || dishes.getDnid()!=dayDishes.get(dayDishes.size()-1).getDnid()) {
                        dishesDataStr += "\r\n";
                    }
                }

            }

        }

        if(longTimeDishes != null && longTimeDishes.size()>0){
            dishesDataStr += "\r\n";
            for(int i=0;i<41;i++){
                dishesDataStr += "-";
            }
            text = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Long-termsoldoutdishes***");
            secondText = "";
            padding =  ComputeUtil.getBlank(text,40);
            for(int i=0;i<padding.length()/2;i++){
                secondText += " ";
            }
            dishesDataStr += "\r\n";
            dishesDataStr += secondText;
            dishesDataStr += text;
            dishesDataStr += secondText;
            dishesDataStr += "\r\n";
            for(int i=0;i<41;i++){
                dishesDataStr += "-";
            }

            dishesDataStr += "\r\n";
            if(longTimeDishes!=null&&longTimeDishes.size()!=0) {
                text = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
                secondText = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode");
                thirdText = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unit");
                padding =  ComputeUtil.getBlank(text,18);
                dishesDataStr += text;
                dishesDataStr += padding;
                padding =  ComputeUtil.getBlank(secondText,18);
                dishesDataStr += secondText;
                dishesDataStr += padding;
                dishesDataStr += thirdText;
                dishesDataStr += "\r\n";
                for(SaleOffInfoBean dishes:longTimeDishes){
                    text = languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", dishes.getDishesid(),dishes.getDishesname());
                    secondText = dishes.getDishesno();
                    thirdText = languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dishes.getDnid(), dishes.getDnname());
                    padding =  ComputeUtil.getBlank(text,18);
                    dishesDataStr += text;
                    dishesDataStr += padding;
                    padding =  ComputeUtil.getBlank(secondText,18);
                    dishesDataStr += secondText;
                    dishesDataStr += padding;
                    dishesDataStr += thirdText;
                    if(dishes.getDishesid()!=longTimeDishes.get(longTimeDishes.size()-1).getDishesid() || dishes.getDnid()!=longTimeDishes.get(longTimeDishes.size()-1).getDnid()) {
                        dishesDataStr += "\r\n";
                    }
                }

            }

        }

        if(numDishes != null && numDishes.size()>0){
            dishesDataStr += "\r\n";
            for(int i=0;i<41;i++){
                dishesDataStr += "-";
            }
            text = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"***Limiteddishes***");
            secondText = "";
            padding =  ComputeUtil.getBlank( text,40);
            for(int i=0;i<padding.length()/2;i++){
                secondText += " ";
            }
            dishesDataStr += "\r\n";
            dishesDataStr += secondText;
            dishesDataStr += text;
            dishesDataStr += secondText;
            dishesDataStr += "\r\n";
            for(int i=0;i<41;i++){
                dishesDataStr += "-";
            }
            // Unlike the other sections, the divider above is not followed by CRLF, so the line
            // break is added here before the column titles.
            if(numDishes!=null&&numDishes.size()!=0) {
                dishesDataStr += "\r\n";
                // The limited-dishes table has four columns padded to 12 each, with the limit
                // count taken from salenum. The other tables use three columns padded to 18.
                padding =  ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname"),12);
                dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
                dishesDataStr += padding;
                padding =  ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Meallimit"),12);
                dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Meallimit");
                dishesDataStr += padding;
                padding =  ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode") ,12);
                dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishcode") ;
                dishesDataStr += padding;
                dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unit");
                dishesDataStr += "\r\n";
                String salesText = "";
                for(SaleOffInfoBean dishes:numDishes){
                    text = languageDicService.baseDataTranslate(language.getLanguageid(), "dishes", dishes.getDishesid(),dishes.getDishesname());
                    salesText = String.valueOf(dishes.getSalenum());
                    secondText = dishes.getDishesno();
                    thirdText = languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dishes.getDnid(), dishes.getDnname());
                    padding =  ComputeUtil.getBlank(text,12);
                    dishesDataStr += text;
                    dishesDataStr += padding;
                    padding =  ComputeUtil.getBlank(salesText,12);
                    dishesDataStr += salesText;
                    dishesDataStr += padding;
                    padding =  ComputeUtil.getBlank(secondText,12);
                    dishesDataStr += secondText;
                    dishesDataStr += padding;
                    dishesDataStr += thirdText;
                    if(dishes.getDishesid()!=numDishes.get(numDishes.size()-1).getDishesid() || dishes.getDnid()!=numDishes.get(numDishes.size()-1).getDnid()) {
                        dishesDataStr += "\r\n";
                    }
                }

            }

        }
        // If every list is null or empty, only the operator and time line is returned.
        return dishesDataStr;
    }

}
