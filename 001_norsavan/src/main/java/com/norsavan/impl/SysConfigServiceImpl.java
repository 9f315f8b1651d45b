/*
 * Builds one flat settings map for a client by reading cached organization, parameter, configure,
 * brand, payment and third-party settings, plus several DAO lookups, and writing each value into
 * resMap under a fixed key. getSysconfig calls the private helpers in a fixed order, and later
 * writes win. Switch-control rows can replace any key set before them, and printJudge, run last,
 * can replace the ispaymentsplit written by getOrganizations. The helpers share only resMap,
 * except that getOrganizations calls invoiceFlagSet to derive invoicedefault. The print-language
 * keys depend on the caller's computerip entry.
 */
package com.norsavan.impl;

import com.norsavan.bean.SwitchControlBean;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.EinvoiceDao;
import com.norsavan.dao.GanyingcpDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.SwitchControlDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.BillFormatSetting;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Configure;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Einvoice;
import com.norsavan.model.MobilePayment;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgeinvoicestore;
import com.norsavan.model.Orgganyingstore;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Periodschemetime;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.SwitchControl;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.SysConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysConfigServiceImpl implements SysConfigService{
    @Autowired private CacheService  cacheService ;
    @Autowired private EinvoiceDao einvoiceDao;
    @Autowired private PeriodschemetimeDao  periodschemetimeDao  ;
    @Autowired private DaycarryoverDao  daycarryoverDao ;
    @Autowired private BillPriceService billPriceService;
    @Autowired private PrinterdeviceDao printerdeviceDao;
    @Autowired private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired private OrganizationsDao organizationsDao;
    @Autowired private SwitchControlDao switchControlDao;
    @Autowired private GanyingcpDao ganyingcpDao;

    /**
     * Always returns code "0" and the msg map, even when lookups find nothing. Missing rows mostly
     * fall back to 0 or "", but some keys, such as merchantid or threepartydiscount, are then left
     * out instead. reqMap must not be null, because printJudge calls containsKey on it.
     */
    @NotTransactional
    @Override
    public Map<String, Object> getSysconfig(final  Map<String, Object> reqMap) {
        final Map<String, Object> resMap = new HashMap<>();
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() { { put("Successfuloperation!", null);  } });
        getPatametersetting(resMap); 
        getOrganizations(resMap);
        getConfigure(resMap);
        getBrandParameterset(resMap);
        getBrandPadPicUrl(resMap);
        getPeriodschemetime(resMap);
        // Uses the id of the row returned by getMaxDayOverDate, or an empty string when there is
        // no such row.
        Dayoverdate dayoverdate = daycarryoverDao.getMaxDayOverDate();
        resMap.put("id",dayoverdate==null?"":dayoverdate.getId());
        // Both accuracy types come from BillPriceService with different argument pairs; the second
        // result is stored under chineseFoodJejdValue.
        resMap.put("jejdvalue",billPriceService.getAccountaccuracyType(1,false));
        resMap.put("chineseFoodJejdValue",billPriceService.getAccountaccuracyType(0,true));
        getMobilePayment(resMap);
        getThirdPartBean(resMap);
        resMap.put("teaname",cacheService.getTeaName());
        resMap.put("servicename",cacheService.getServiceName());
        // The three merchant keys are written only when getOmpMerchantId returns a map; otherwise
        // clients see them absent, not empty.
        Map<String,String> thirdmorginfo = organizationsDao.getOmpMerchantId();
        if(thirdmorginfo!=null){
            resMap.put("merchantid",thirdmorginfo.get("merchantid"));
            resMap.put("thirdbrandid",thirdmorginfo.get("thirdbrandid"));
            resMap.put("thridognid",thirdmorginfo.get("thridognid"));
        }
        resMap.put("staffmeal",0);
        SwitchControlBean switchControlBean = switchControlDao.getSwitchControl();
        // Falls back to 0 when switchControlDao returns no bean.
        resMap.put("staffmeal",switchControlBean==null ? 0 :switchControlBean.getStaffmeal());
        List<SwitchControl> switchControlList = switchControlDao.getSwitchControlList();
        switchControlList.remove(null);
        //默认值，可被下面的开关配置覆盖
        resMap.put("member", 1);
        resMap.put("invoiceSplit",0);
        resMap.put("invoicechannel",0);
        // Each row's fkey becomes a response key and its fvalue the value. A row named member,
        // invoiceSplit or invoicechannel therefore replaces the default above, and a row whose
        // fkey matches any earlier key, even code, replaces that too. Rows whose fkey
        // Utils.isNullOrEmpty rejects are skipped.
        if(CollectionUtils.isNotEmpty(switchControlList)) {
            for (SwitchControl switchControl : switchControlList) {
            	String fkey = switchControl.getFkey();
            	if(Utils.isNullOrEmpty(fkey)) continue;
                resMap.put(switchControl.getFkey(), switchControl.getFvalue());
            }
        }
        // Runs last so that a printer-derived ispaymentsplit overrides the organization value and
        // the print keys cannot be replaced by switch rows.
        printJudge(reqMap,resMap);
        return resMap;
    }
    /**
     * dailytype is 0 when periodschemetimeDao.getOne finds no row.
     */
    private void getPeriodschemetime(Map<String, Object> resMap) {
        Periodschemetime periodschemetime = periodschemetimeDao.getOne() ;
        resMap.put("dailytype",periodschemetime == null ? 0 : periodschemetime.getDailytype());
    }

    /**
     * A null brand URL and an empty one are both sent as an empty string, so the key is always
     * present.
     */
    private void getBrandPadPicUrl(Map<String, Object> resMap) {
        String brandpadpicurl = cacheService.getBrand();
        if(brandpadpicurl != null && !"".equals(brandpadpicurl)){
            resMap.put("brandpadpicurl",brandpadpicurl);
        }else{
            resMap.put("brandpadpicurl","");
        }
    }

    /**
     * When the cache returns no ThirdPartBean, neither threepartydiscount nor showdiscountflag is
     * written.
     */
    private void getThirdPartBean(Map<String, Object> resMap){
        // 判断扫码付免输入金额
        ThirdPartBean thirdPartBean = cacheService.alipayFreeMoneyValidate();
        // threepartydiscount is 1 when any of nine flags equals 1. showdiscountflag needs two
        // things: one of a narrower set of six flags equals 1, and the bean's own showdiscountflag
        // equals 1. That set adds oherdiscountflag but leaves out tea, service, gratuity and
        // timeout. Example: only teaflag=1 with showdiscountflag=1 gives threepartydiscount 1 and
        // showdiscountflag 0.
        if(thirdPartBean!=null){
            //是否打开前端平台券开关
            if( thirdPartBean.getUsememberflag()==1 || thirdPartBean.getUsediscounttypeflag()==1
                    ||thirdPartBean.getMembercouponsflag()==1 ||  thirdPartBean.getPapercouponsflag()==1
                    ||thirdPartBean.getIntegralcashflag()==1 ||thirdPartBean.getTeaflag()==1||thirdPartBean.getServiceflag()==1
            ||  thirdPartBean.getGratuityflag()==1||   thirdPartBean.getTimeoutflag()==1){
                resMap.put("threepartydiscount",1);//需要判断平台折扣信息
            }else{
                resMap.put("threepartydiscount",0);//不需要判断平台折扣信息
            }
            //是否打开会员码反显折扣、纸券码反显折扣、代金券码反显折扣开关
            if(thirdPartBean.getMembercouponsflag()==1||thirdPartBean.getOherdiscountflag()==1||
                    thirdPartBean.getPapercouponsflag()==1||thirdPartBean.getUsediscounttypeflag()==1||
                    thirdPartBean.getUsememberflag()==1||thirdPartBean.getIntegralcashflag()==1){
                if(thirdPartBean.getShowdiscountflag() == 1){
                    resMap.put("showdiscountflag",1);//需要判断平台券反显折扣信息
                }else{
                    resMap.put("showdiscountflag",0);//不需要判断平台券反显折扣信息
                }
            }else {//都关闭的时候 默认不需要
                resMap.put("showdiscountflag",0);
            }

        }
    }

    /**
     * For each gateway, 0 forwards the configured channel and 1 forces channel 2; any other
     * gateway value leaves that key unset. Example: wxpaymentgateway 1 with paymentchannel 5
     * yields paymentchannel 2. With no MobilePayment, both channels default to 0.
     */
    private void getMobilePayment(Map<String, Object> resMap) {
        MobilePayment mobilePayment = cacheService.getMobilePayments();
        if(mobilePayment != null){
            if(mobilePayment.getWxpaymentgateway() == 0){
                resMap.put("paymentchannel",mobilePayment.getPaymentchannel());
            }else if(mobilePayment.getWxpaymentgateway() == 1){
                resMap.put("paymentchannel",2);
            }

            if(mobilePayment.getAlipaymentgateway() == 0){
                resMap.put("alipaymentchannel",mobilePayment.getAlipaymentchannel());
            }else if(mobilePayment.getAlipaymentgateway() == 1){
                resMap.put("alipaymentchannel",2);
            }
        }else{
            resMap.put("paymentchannel",0);//默认是微信默认渠道
            resMap.put("alipaymentchannel",0);//默认是支付宝默认渠道
        }
    }
    /**
     * The cache is queried twice. A null result is replaced by a new Brandparameterset, so the
     * three keys are always written, with that object's default values when nothing is cached.
     */
    private void getBrandParameterset(Map<String, Object> resMap) {
        Brandparameterset brandparameterset = (cacheService.getBrandparameterset() == null ? new Brandparameterset() : cacheService.getBrandparameterset());
        resMap.put("lengthtime",brandparameterset.getLengthtime());
        resMap.put("remarkcustom",brandparameterset.getRemarkcustom());
        resMap.put("parentchildflag", brandparameterset.getParentchildflag());
    }
    /**
     * smallchangeflag is read from getZeroreasonflag and gratuityflag from getTipping, so these
     * response keys do not match their getter names.
     */
    private void getConfigure(Map<String, Object> resMap) {
        Configure configure = (cacheService.getConfigure() == null ? new Configure() : cacheService.getConfigure());
        resMap.put("smallchangeflag",configure.getZeroreasonflag());
        resMap.put("givecustom",configure.getGivecustom());
        resMap.put("freecustom",configure.getFreecustom());
        resMap.put("discountcustom",configure.getDiscountcustom());
        resMap.put("logotype",configure.getLogotype() == null ? "" : configure.getLogotype());
        resMap.put("multilingual",configure.getMultilingual());
        resMap.put("gratuityflag", configure.getTipping());
    }
    /**
     * Without a cached organization only isonline is set, to 1, and none of the other
     * organization, invoice or store keys appear.
     */
    private void getOrganizations(Map<String, Object> resMap) {
        Organizations organizations = cacheService.getOrganizations();
        if(organizations != null){
            resMap.put("isonline", organizations.getIsonline());
            resMap.put("choosedishesflag", organizations.getChoosedishesflag());//ipad使用模式
            resMap.put("padpicurl",organizations.getPadpicurl());//广告页地址
            resMap.put("checkprintdefault",organizations.getCheckoutdefautcheck());
            resMap.put("preprintdefault",organizations.getPreformdefautcheck());
            resMap.put("closeaccountsrefunt", organizations.getCloseaccountsrefunt());
            resMap.put("orglogintype",organizations.getOrglogintype());
            resMap.put("weighingdishes",organizations.getWeighingdishes());
            resMap.put("isdepositmanage",organizations.getIsdepositmanage());
            resMap.put("deposittype",organizations.getDeposittype());//押金收取类型
			resMap.put("depositmoney",organizations.getDepositmoney());//押金数额
            resMap.put("ispaymentsplit",organizations.getIspaymentsplit());//分摊模式
            resMap.put("reasontype",organizations.getReasontype());
            resMap.put("iscardencrypted",organizations.getIscardencrypted());
            resMap.put("omsid",organizations.getOmsid());
            resMap.put("defaultorderer",organizations.getDefaultorderer());//收银员参数 采用个人/默认模式
            // invoiceflag must be written before invoicedefault, which reads it back. When
            // invoiceFlagSet returns 0, invoicedefault is forced to 0; otherwise the
            // organization's invoicedefautcheck is used.
            resMap.put("invoiceflag",invoiceFlagSet());
            resMap.put("invoicedefault",resMap.get("invoiceflag").equals(0) ? 0 :organizations.getInvoicedefautcheck());
            resMap.put("mealOrderLimit", organizations.getMealOrderLimit());
            resMap.put("automaticcheckout",organizations.getAutomaticcheckout()); 
            // The store row is looked up by the organization's ognid; both keys below fall back to
            // 0 when no row exists.
            Orgganyingstore orgganyingstore  = this.ganyingcpDao.get(organizations.getOgnid());
            resMap.put("intelligencetype",orgganyingstore == null ? 0 : orgganyingstore.getIntelligencetype());
            resMap.put("ganyingordertype",orgganyingstore == null ? 0 : orgganyingstore.getType());
        }else{
            resMap.put("isonline",1);
        }
    }

    /**
     * A missing cached Parametersetting is replaced by a new instance, so every key below is
     * always written.
     */
    private void getPatametersetting(Map<String, Object> resMap) {
        Parametersetting   parametersetting = Optional.ofNullable(cacheService.getParameterSetting()).orElseGet(Parametersetting::new);
        resMap.put("logisticsisopen",  parametersetting.getIslogisticsopen());
        resMap.put("ipadchoosedishesflag",  parametersetting.getChoosedishesflag());//是否ipad开启当前模式
        resMap.put("meituansplit",  parametersetting.getMeituansplit());//是否支持美团支付拆单
        resMap.put("maxonline",  parametersetting.getMaxonline());//最大在线人数
        resMap.put("preform",  parametersetting.getPreform());//预打功能标识
        // needPayConfirm is a boolean, true only when getIsPayConfirm for the static
        // OrderPlatformWebSocketServiceImpl.orderMode returns 1.
        resMap.put("needPayConfirm", parametersetting.getIsPayConfirm(OrderPlatformWebSocketServiceImpl.orderMode) == 1);//预点单是否需要支付确认
        resMap.put("takeoutstatus", parametersetting.getTakeoutstatus()); //外卖接单状态
     }

    /**
     * All six pre-print and checkout print keys are 0 when computerip is absent, null or empty, or
     * when no device at that IP has localorremoteflag 1.
     */
    private void printJudge(Map<String, Object> reqMap,Map<String, Object> resMap) {
        if(!reqMap.containsKey("computerip") || reqMap.get("computerip") == null || "".equals(reqMap.get("computerip"))){
            resMap.put("preprinttype",0);
            resMap.put("preprintlanguage",0);
            resMap.put("preprintsecondlanguage",0);
            resMap.put("checkprinttype",0);
            resMap.put("checkprintlanguage",0);
            resMap.put("checkprintsecondlanguage",0);
        }else{
            List<Printerdevice> printerdevices = printerdeviceDao.getListByIp(reqMap.get("computerip").toString());
            printerdevices = printerdevices.stream().filter(printerdevice->printerdevice.getLocalorremoteflag() ==1).collect(Collectors.toList());
            if(printerdevices != null && printerdevices.size() > 0){
                // Only the first matching device is used, both for the two bill lookups and for
                // the paper-type match below.
                Printerdevice printerdevice = printerdevices.get(0);
                List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
                List<Printerdevicetypebill> checkoutprinterdevicetypebills = new ArrayList<Printerdevicetypebill>();
                List<Printerdevice> printerdeviceList = new ArrayList<>();
                printerdeviceList.add(printerdevice);
                // The pre-print query and the checkout query below send the same device list and
                // type and differ only in their pibguid and pibguid58 values. Each takes its
                // language settings from the first row returned, or falls back to 0.
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("pitguid","1");
                map.put("pibguid","3");
                map.put("pibguid58","43");
                map.put("list",printerdeviceList);
                map.put("type",1);
                printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
                if(printerdevicetypebills.size()>0){
                    resMap.put("preprinttype",printerdevicetypebills.get(0).getLangidtype());
                    resMap.put("preprintlanguage",printerdevicetypebills.get(0).getLangid());
                    resMap.put("preprintsecondlanguage",printerdevicetypebills.get(0).getSecondlangid());
                }else{
                    resMap.put("preprinttype",0);
                    resMap.put("preprintlanguage",0);
                    resMap.put("preprintsecondlanguage",0);
                }
                Map<String,Object> checkoutmap = new HashMap<String,Object>();
                checkoutmap.put("pitguid","1");
                checkoutmap.put("pibguid","4");
                checkoutmap.put("pibguid58","44");
                checkoutmap.put("list",printerdeviceList);
                checkoutmap.put("type",1);
                checkoutprinterdevicetypebills = printerdevicetypebillDao.getByPitWithPib(checkoutmap);
                if(checkoutprinterdevicetypebills.size()>0){
                    resMap.put("checkprinttype",checkoutprinterdevicetypebills.get(0).getLangidtype());
                    resMap.put("checkprintlanguage",checkoutprinterdevicetypebills.get(0).getLangid());
                    resMap.put("checkprintsecondlanguage",checkoutprinterdevicetypebills.get(0).getSecondlangid());
                }else{
                    resMap.put("checkprinttype",0);
                    resMap.put("checkprintlanguage",0);
                    resMap.put("checkprintsecondlanguage",0);
                }

                /*如果规格一样的返回规格纸是否分摊*/
                List<BillFormatSetting> billFormatSettingList = printerdevicetypebillDao.getBillFormatSetting();
                billFormatSettingList.remove(null);
                if(!Utils.isListNull(billFormatSettingList)) {
                    // The first bill format whose papertype equals the device's papertype replaces
                    // the ispaymentsplit set by getOrganizations; with no match, the organization
                    // value stays.
                    List<BillFormatSetting> billFormatSettingList1 = billFormatSettingList.stream().filter(i -> Objects.equals(i.getPapertype(), printerdevice.getPapertype())).collect(Collectors.toList());
                    if(!Utils.isListNull(billFormatSettingList1)) {
                        resMap.put("ispaymentsplit",billFormatSettingList1.get(0).getIndiscountspayment());
                    }
                }


            }else{
                resMap.put("preprinttype",0);
                resMap.put("preprintlanguage",0);
                resMap.put("preprintsecondlanguage",0);
                resMap.put("checkprinttype",0);
                resMap.put("checkprintlanguage",0);
                resMap.put("checkprintsecondlanguage",0);
            }
        }

    }

 

    /**
     * Returns 1 only when checkoutinvoice is 1, an Einvoice row exists, and the organization's
     * store row has a non-empty taxpayer id and taxpayer key; every other case gives 0. It is
     * called only from getOrganizations, after the cached organization was found non-null.
     */
    private int invoiceFlagSet(){
        Parametersetting   parametersetting = cacheService.getParameterSetting();
        if(parametersetting!=null&&parametersetting.getCheckoutinvoice()==1){
            Einvoice einvoice = einvoiceDao.getOne();
            Orgeinvoicestore orgeinvoicestore = einvoiceDao.get(cacheService.getOrganizations().getOgnid());
            if(einvoice!=null&&orgeinvoicestore!=null&&orgeinvoicestore.getTaxpayerId()!=null&&!"".equals(orgeinvoicestore.getTaxpayerId()) &&
                    orgeinvoicestore.getTaxpayerKey()!=null&&!"".equals(orgeinvoicestore.getTaxpayerKey()) ){
                return 1;
            }
        }
        return 0;

    }
    
}
