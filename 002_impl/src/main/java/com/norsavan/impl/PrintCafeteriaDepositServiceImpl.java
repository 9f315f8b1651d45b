/*
 * Queues printer jobs for a cafeteria deposit slip. The single method checks the request keys,
 * then loads the operator and the deposit record. It walks the printer-bill bindings that the DAO
 * returns for fixed filter values. For each matching device it builds a Printerinfo row whose head
 * data is the deposit slip serialized as JSON, and inserts that row. Nothing is printed here; the
 * method only inserts rows with status 0.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.HeadData;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.CafeteriaDepositDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintCafeteriaDepositService;
import com.norsavan.service.PrintCommonService;
import com.norsavan.service.UserinfoService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCafeteriaDepositServiceImpl implements PrintCafeteriaDepositService {

    private Logger logger = LoggerFactory.getLogger(PrintCafeteriaDepositServiceImpl.class);

    @Autowired
    private CacheService cacheService;

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private PrintCommonService printCommonService;

    @Autowired
    private UserinfoService userinfoService;

    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Autowired
    private CafeteriaDepositDao cafeteriaDepositDao;

    @Autowired
    private PaymentDao paymentDao;

    @Autowired
    private LanguageDicService languageDicService;

    @Override
    @NotTransactional
    public Map<String,Object> printCafeteriaDeposit(Map<String, Object> reqMap) {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        // The checks run in the order computerip, epno, id, so only the first missing key is
        // reported, with its name passed as the message argument.
        if(reqMap.get("computerip")==null){
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("{0}Parametererror",new Object[]{"computerip=null"});}});
            return resultMap;
        }
        if(reqMap.get("epno")==null){
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("{0}Parametererror",new Object[]{"epno=null"});}});
            return resultMap;
        }
        if(reqMap.get("id")==null){
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("{0}Parametererror",new Object[]{"id=null"});}});
            return resultMap;
        }

        // The epno value is looked up as either an employee number or a phone number; the clerk's
        // account and name go into every slip.
        Userinfo deskclerk = userinfoService.getByEpnoOrPhone(reqMap.get("epno").toString());
        if(deskclerk==null){
            resultMap.put("code","0007");
            resultMap.put("msg",new HashedMap() {{put("Theoperatordoesnotexist!", null);}});
            return resultMap;
        }

        String computerip = reqMap.get("computerip").toString();
        // An absent isbuyin counts as 0; a non-numeric isbuyin or id makes Integer.parseInt throw
        // NumberFormatException instead of returning an error code.
        int isbuyin = reqMap.get("isbuyin")==null?0:Integer.parseInt(reqMap.get("isbuyin").toString());
        int id = Integer.parseInt(reqMap.get("id").toString());

        CafeteriaDeposit cafeteriaDeposit = cafeteriaDepositDao.getById(id);
        if(cafeteriaDeposit==null){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{put("DatanotfoundpleasecheckdepositNo",null);}});
            return resultMap;
        }

        // The organizations are read from the cache once and feed the head data of every slip.
        Organizations organizations = cacheService.getOrganizations();
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("pitguid", "1");
        map.put("pibguid", "804");
        map.put("pibguid58", "504");
        // The filter values are constants, so every deposit gets the same binding list; the map
        // only carries them to the DAO query.
        List<Printerdevicetypebill> printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for(Printerdevicetypebill printerdevicetypebill : printerdevicetypebills){
            Printerdevice printerdevice = null;
            // The literal "dcb" skips IP matching and fetches the device by its guid alone; any
            // other value selects only a device bound to that IP.
            if("dcb".equals(computerip)){
                printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
            }else{
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
            }
            // Unmatched devices and devices whose local/remote flag is not 1 are skipped, so a
            // request can succeed with no rows inserted.
            if (printerdevice == null || printerdevice.getLocalorremoteflag() != 1) continue;
            Language language = printCommonService.getPrintLanguage(printerdevicetypebill);
            Printerinfo printerinfo = PrintCommonServiceImpl.getPrinterInfo(printerdevice, printerdevicetypebill);
            // Any nonzero isbuyin prints one copy; otherwise the copy count configured on the
            // binding is used.
            if(isbuyin==0) printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            else printerinfo.setPrintercount(1);
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());

            // A fresh HeadData is built per device because the later translation into that
            // device's language changes its fields.
            HeadData headData = PrintCommonServiceImpl.getHeadData(organizations);
            headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(),language));// 抬头
            headData.setBillno(cafeteriaDeposit.getDepositno());
            headData.setMember(String.valueOf(cafeteriaDeposit.getMember()));
            headData.setEpno(deskclerk.getAccount());
            headData.setEpname(deskclerk.getEpname());
            headData.setTime(cafeteriaDeposit.getCollect_time());
            // The table number and name fields carry the deposit amount label and value, and the
            // money clerk fields below carry the settlement method.
            headData.setTargettableno(languageDicService.getMessageSourceName("Depositamount","押金金额")+"：");
            headData.setTargettablename(String.valueOf(cafeteriaDeposit.getDeposit_amount()));
            Payment payment = paymentDao.get(cafeteriaDeposit.getPmid());
            headData.setMoneyepno(languageDicService.getMessageSourceName("Settlementmethod","结算方式")+"：");
            // An unknown pmid still prints, showing the raw id in place of a payment name.
            if (payment==null) headData.setMoneyepname("支付方式未找到["+cafeteriaDeposit.getPmid()+"]");
            else headData.setMoneyepname(languageDicService.baseDataTranslate("payment",payment.getPmid(),payment.getPmname()));
            // The barcode uses the last ten characters of the deposit number; for example,
            // "DP0000012345" (12 characters) gives substring(2), which is "0000012345".
            headData.setBarcode_billno(cafeteriaDeposit.getDepositno().substring(cafeteriaDeposit.getDepositno().length()-10));// 凭证单号
            headData.setBillendinfo(languageDicService.getMessageSourceName("Afterdinner,pleaseaskthenearestwaitertosign","用餐完毕后，请找最近的服务员签字！本凭证当日有效，请不要破坏条码"));
            // Translation runs after every field is set, so all text is rendered in the binding's
            // language.
            printCommonService.translateheadata(headData,language);

            String headDataStr = null;
            try{
                headDataStr = new ObjectMapper().writeValueAsString(headData);
            }catch (Exception e){
                logger.info("自助餐押金单打印失败：",e);
            }
            printerinfo.setHeaddata(headDataStr);
            // One row is inserted per matching device, carrying the copy count, status 0 and
            // creation time set above.
            printerinfoDao.insert(printerinfo);
        }
        resultMap.put("code", "0");
        // Only an isbuyin of exactly 1 gets the reprint message; another nonzero value prints one
        // copy but reports plain success.
        if(isbuyin==1) resultMap.put("msg", new HashedMap(){{put("Thedepositformissuccessfullyreprinted",null);}});
        else resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
        return resultMap;
    }
}
