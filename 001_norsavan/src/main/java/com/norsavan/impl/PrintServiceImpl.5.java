package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.common.Utils;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {

    Logger log = LoggerFactory.getLogger(PrintServiceImpl.class);

    @Autowired
    private BusinesslocDao businesslocDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private OrganizationsDao organizationsDao;

    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    //外观：包含账单头数据
    private String getHeadData(Table table, Printerdevicetypebill printerdevicetypebill, Printerdevice printerdeivce,
                    Billlist billlist, List<Billdetailedlist> billdetailedlists, Map<String, Object> priceMap, Userinfo userinfo, int type,
                                              int billType, int isnocashboxflag, List<String> qrCodes, int paperType) {
        List<Organizations> organizations = new ArrayList<>();
        organizations = organizationsDao.getAll();
        Userinfo useep = new Userinfo();
        useep = userinfoDao.get(billlist.getUseepid());

        Userinfo payUser = new Userinfo();
        payUser = userinfoDao.get(billlist.getPayuserid());

        // SimpleDateFormat is not thread-safe, so each call builds its own instead of sharing one
        // across this singleton service.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        HeadData headData = new HeadData();
        Businessloc businessloc = new Businessloc();
        businessloc = businesslocDao.get(table.getBlid());
        headData.setGuid(businessloc.getGuid());
        headData.setBlname(businessloc.getBlname());
        headData.setTableno(table.getTableno());
        headData.setTablename(table.getTablename());

        // When billType is 0 the current time is printed. Otherwise type 1 uses the recovery time
        // and any other type uses the pay time.
        if (billType != 0) {
            if (type == 1) {
                headData.setTime(sp.format(billlist.getRecovetime()));
            } else {
                headData.setTime(sp.format(billlist.getPaytime()));
            }
        }else{
            headData.setTime(sp.format(new Date()));
        }

        headData.setMember(billlist.getMember());
        headData.setTaskname(printerdevicetypebill.getPitaliasname());
        headData.setPostagename(printerdevicetypebill.getPibaliasname());
        // The four amounts are summed as doubles and printed with String.valueOf, so 100 + 0 + 5 +
        // 10 prints as "115.0", not "115".
        headData.setBusinessfactualincome(String.valueOf(billlist.getConsume() + billlist.getNoconsume() + billlist.getTeaamount() + billlist.getServiceamount()));
        // This is provisional. When billType is not 0, it is rewritten below with the "(补)"
        // suffix. A zero printedlines count always prints as blank.
        headData.setTargettableno(billlist.getPrintedlines() == 0 ? "" : billlist.getPrintedlines() + "");
        // This is cleared here and overwritten near the end from priceMap's "candiscount".
        headData.setTargettablename("");
        if (type == 1) {
            headData.setCountnum(billlist.getPrintedlines());
            if (table.getTablecode() != null && !table.getTablecode().equals("")) {
                // The same prefix is put on every QR/picture field in this head (table code,
                // invoice pictures, checkoutorprecode).
                headData.setTablecode("tupiantupian" + table.getTablecode());
                headData.setDiningtime("自助结账二维码");
                headData.setSaulpaytext("自助结账请扫码，可以使用支付宝或微信扫码支付，专享线上优惠，支持使用会员消费+微信支付/支付宝支付结账");
            }

            Map<String,Double> map;
            map=billPriceService.getMemberPrice(billdetailedlists,0);
            // This unboxes the result, so getMemberPrice must always return a "pricediff" entry.
            double x=map.get("pricediff");

            // The member-card hint appears only if the bill is not already member-priced, dstype
            // is not 3, and a price difference exists. The difference is shown to two decimals,
            // e.g. 3.5 prints as "3.50".
            if(billlist.getMemberpriceflag()!=1&&billlist.getDstype()!=3&&x!=0) {
                headData.setZdremark("温馨提示：办理会员卡可享受会员价优惠" + String.format("%.2f",x) + "元!");
            }
        } else {
            headData.setCountnum(billlist.getPaylines());
            headData.setPrintlines(billlist.getPrintedlines());
            headData.setZdremark((billlist.getBillremark() == null || billlist.getBillremark().equals("")) ? "" : ("备注:" + billlist.getBillremark()));
            //现金是否开箱
            if (billType == 0) {
                headData.setIsnocashboxflag(isnocashboxflag);
            }
            //添加电子发票
            if (!Utils.isListNull(qrCodes)) {
                headData.setInvoicetext("开具发票请扫码（部分支付方式支付的金额不可开发票）根据相关税法规定电子发票与纸质发票具有同等的法律效力，电子发票的开票日期同网上申请电子发票的日期，如您需要当日的电子发票，请务必在消费当日扫码申请电子发票。电子发票二维码当月有效，扫码时请保持小票平整");
                headData.setInvoicetextmini("电子发票二维码");
                headData.setInvoicemoney("(发票额" + String.format("%.2f",billlist.getGrantinvoice()) + ")");
                // Only the first ten QR codes have slots. Any codes beyond ten are ignored without
                // notice.
                for (int i = 0; i < qrCodes.size(); i++) {
                    switch (i + 1) {
                        case 1:
                            headData.setInvoicecode1("电子发票码1");
                            headData.setInvoicepic1("tupiantupian" + qrCodes.get(i));
                            break;
                        case 2:
                            headData.setInvoicecode2("电子发票码2");
                            headData.setInvoicepic2("tupiantupian" + qrCodes.get(i));
                            break;
                        case 3:
                            headData.setInvoicecode3("电子发票码3");
                            headData.setInvoicepic3("tupiantupian" + qrCodes.get(i));
                            break;
                        case 4:
                            headData.setInvoicecode4("电子发票码4");
                            headData.setInvoicepic4("tupiantupian" + qrCodes.get(i));
                            break;
                        case 5:
                            headData.setInvoicecode5("电子发票码5");
                            headData.setInvoicepic5("tupiantupian" + qrCodes.get(i));
                            break;
                        case 6:
                            headData.setInvoicecode6("电子发票码6");
                            headData.setInvoicepic6("tupiantupian" + qrCodes.get(i));
                            break;
                        case 7:
                            headData.setInvoicecode7("电子发票码7");
                            headData.setInvoicepic7("tupiantupian" + qrCodes.get(i));
                            break;
                        case 8:
                            headData.setInvoicecode8("电子发票码8");
                            headData.setInvoicepic8("tupiantupian" + qrCodes.get(i));
                            break;
                        case 9:
                            headData.setInvoicecode9("电子发票码9");
                            headData.setInvoicepic9("tupiantupian" + qrCodes.get(i));
                            break;
                        case 10:
                            headData.setInvoicecode10("电子发票码10");
                            headData.setInvoicepic10("tupiantupian" + qrCodes.get(i));
                            break;
                    }
                }
            }
        }

        if(billType!=0){
            headData.setTargettableno(billlist.getPrintedlines() == 0 ? "" : billlist.getPrintedlines() + "(补)");
        }
        // A pay count above 1 marks the receipt with "(反结)". A count of 0 or 1 leaves this blank.
        if(billlist.getPaylines()>1){
            headData.setMoneyepno("(反结)");
        }else{
            headData.setMoneyepno("");
        }
        // If no user is found for the bill's payuserid, the operator passed in is printed instead.
        headData.setEpno(payUser == null ? userinfo.getEpno() : payUser.getEpno());
        headData.setEpname(payUser == null ? userinfo.getEpname() : payUser.getEpname());
        headData.setBillno(billlist.getBillno());
        headData.setMoneyepname(sp.format(billlist.getDatetime()));
        // Unlike payUser, there is no fallback here, so billlist's useepid must resolve to a user.
        headData.setUseepno(useep.getEpno());
        headData.setUseepname(useep.getEpname());
        // Only 58 and 80 are recognised widths. Any other width leaves member, other-consume,
        // preferential and pay info unset. Only memberinfo is defaulted to "" when its key is
        // absent.
        if (paperType == 58) {
            headData.setMemberinfo(priceMap.get("memberInfo58") == null ? "" : (String) priceMap.get("memberInfo58"));
            headData.setOtherconsume((String) priceMap.get("otherconsume58"));
            headData.setPreferential((String) priceMap.get("preferential58"));
            headData.setPayinfo((String) priceMap.get("payinfo58"));
        } else if (paperType == 80) {
            headData.setMemberinfo(priceMap.get("memberInfo") == null ? "" : (String) priceMap.get("memberInfo"));
            headData.setOtherconsume((String) priceMap.get("otherconsume"));
            headData.setPreferential((String) priceMap.get("preferential"));
            headData.setPayinfo((String) priceMap.get("payinfo"));
        }
        headData.setReceivableprice(String.valueOf(billlist.getTotalconsume()));
        //组织机构信息
        headData.setHotelname(organizations.get(0).getOgnname() == null ? "" : organizations.get(0).getOgnname());
        headData.setHoteltel(organizations.get(0).getOgntel() == null ? "" : organizations.get(0).getOgntel());
        headData.setHoteladdress(organizations.get(0).getOgnadd() == null ? "" : organizations.get(0).getOgnadd());
        headData.setTargettablename((String) priceMap.get("candiscount"));
        headData.setPicdata(1);
        headData.setCategoryremark("");
        if (priceMap.get("checkoutorprecode") != null && !priceMap.get("checkoutorprecode").equals("")) {
            headData.setCheckoutorprecode("tupiantupian" + priceMap.get("checkoutorprecode").toString());
        }
        // A serialization failure returns "" rather than throwing, so callers must treat an empty
        // string as "no head data".
        ObjectMapper mapper = new ObjectMapper();
        try {
            String s = mapper.writeValueAsString(headData);
            return s;
        } catch (JsonProcessingException e) {
            return "";
        }
    }

    //按字符长度换行
    public String newlineDishesname(String dishesname, int papertype, int ispackage) {
        String dishesName = "";
        //主要用来截取对应的字符串长度,超过18字节,就用换行处理
        if (papertype == 80) {
            // getBytes uses the platform default charset, so the 18-byte threshold depends on that
            // charset.
            log.info("名字长度" + dishesname.getBytes().length);
            // Wrapping cuts by characters, not bytes. For example, a 40-byte ASCII name gives
            // linenum 2, producing two 9-character lines each ending in \r\n, followed by the
            // remaining 22 characters. A name of exactly 18 bytes is not wrapped.
            int linenum = dishesname.getBytes().length / 18;
            String dishesnamenew = dishesname;
            String otherstr = "";
            if (dishesname.getBytes().length > 18) {
                for (int m = 0; m <= linenum; m++) {
                    if (m == linenum) {
                        dishesName += dishesnamenew;
                    } else {
                        otherstr = dishesnamenew.substring(0, 9);
                        dishesnamenew = dishesnamenew.substring(9);
                        dishesName += otherstr + "\r\n";
                    }
                }
            } else {
                dishesName = dishesname;
            }
        } else if (papertype == 58) {
            int linenum = dishesname.getBytes().length / 18;
            String dishesnamenew = dishesname;
            String otherstr = "";
            if (dishesname.getBytes().length > 18) {
                for (int m = 0; m <= linenum; m++) {
                    if (m == linenum) {
                        dishesName += dishesnamenew;
                    } else {
                        otherstr = dishesnamenew.substring(0, 9);
                        dishesnamenew = dishesnamenew.substring(9);
                        dishesName += otherstr + "\r\n";
                    }
                }
            } else {
                dishesName = dishesname;
            }
        } else {
            // Other paper widths return the name unchanged.
            dishesName = dishesname;
        }
        return dishesName;
    }
}
