package com.norsavan.impl;

import com.norsavan.bean.CheckOutReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintCashierTaskService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Prepares checkout receipt text for the printers returned by getPrinterDeviceTypeBill.
 */
@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {

    @Autowired
    private DiscountschemeDao discountschemeDao;


    @Autowired
    private BrandparametersetDao brandparametersetDao;


    @Autowired
    private MarketingprogramDao marketingprogramDao;

    @Autowired
    private CacheService cacheService;



    /**
     * Builds the variable text blocks of a checkout receipt at two widths and passes them with the
     * bill to setBillPrinterInfo. These blocks are extra charges, discounts, member payments and
     * other payments. The billpaylists argument must be non-null, and its elements may be changed.
     */
    @Override
    public void billCheckOutPrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table,
                                  Userinfo userinfo, String computerip, CheckOutReq checkOutReq,
                                  List<Billpay> billpaylists, int billType, String qrCode){
        // With no printer entries the method returns at once. Nothing is built or printed, and
        // setMemberConfirm is not called.
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = getPrinterDeviceTypeBill(7);
        if (printerdevicetypebills == null) return;
        String blankStr="";
        // Every section is built twice, padded to 40 columns and to 32 columns. The 32-column
        // copies are the variables ending in 58.
        int size = 40;
        int size58 = 32;
        int isnocashboxflag =0;
        String teaName = "茶位费";
        String serviceName = "服务费";
        // Only the first brand parameter row is read. A null or empty value keeps the default
        // name.
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0
                && brandparametersets.get(0).getValue3() != null
                && !brandparametersets.get(0).getValue3().equals("")) {
            teaName = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0
                && brandparametersets.get(0).getValue4() != null
                && !brandparametersets.get(0).getValue4().equals("")) {
            serviceName = brandparametersets.get(0).getValue4();
        }

        String otherconsume="";
        String preferential="";
        String memberInfo = "";
        String payinfo = "";
        String otherconsume58="";
        String preferential58="";
        String memberInfo58 = "";
        String payinfo58 = "";

        if(billlist.getServiceamount()!=0){
            otherconsume+= serviceName+":";
            // Padding is computed from the exact label and value text that follow. Changing one
            // without the other misaligns the line.
            blankStr = ComputeUtil.getBlank(serviceName + ":" + String.format("%.2f", billlist.getServiceamount()), size);
            otherconsume += blankStr;
            otherconsume += String.format("%.2f", billlist.getServiceamount())+"\r\n";
            otherconsume58+= serviceName + ":";
            blankStr = ComputeUtil.getBlank(serviceName + ":" + String.format("%.2f", billlist.getServiceamount()), size58);
            otherconsume58 += blankStr;
            otherconsume58 += String.format("%.2f", billlist.getServiceamount())+"\r\n";
        }
        if(billlist.getTeaamount()!=0){
            otherconsume+= teaName+":";
            blankStr = ComputeUtil.getBlank(teaName + ":" + String.format("%.2f", billlist.getTeaamount()), size);
            otherconsume += blankStr;
            otherconsume += String.format("%.2f", billlist.getTeaamount())+"\r\n";
            otherconsume58+= teaName + ":";
            blankStr = ComputeUtil.getBlank(teaName + ":" + String.format("%.2f", billlist.getTeaamount()), size58);
            otherconsume58 += blankStr;
            otherconsume58 += String.format("%.2f", billlist.getTeaamount())+"\r\n";
        }
        // Type 3 also adds the price difference into the printed amount. For example, discount
        // 10.00 with a difference of 2.50 prints 12.50. A type 3 bill prints this line even when
        // only the difference is nonzero.
        if(billlist.getDiscountamount()!=0
                 || (billlist.getDstype()==3&&(billlist.getDiscountamount() !=0 || billlist.getPricediff() !=0))){
            String dsName = "";
            // The same dsid is looked up in different tables by type: types 0, 1 and 3 read a
            // discount scheme, all others a marketing program. When no record is found, the name
            // stays empty and the line starts with a bare colon.
            if (billlist.getDstype() == 0 || billlist.getDstype() == 1 || billlist.getDstype() == 3) {
                Discountscheme discountscheme = new Discountscheme();
                discountscheme = discountschemeDao.get(billlist.getDsid());
                if (discountscheme != null) {
                    dsName = discountscheme.getDsname();
                }
            } else {
                Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                if (marketingprogram != null) {
                    dsName = marketingprogram.getProgramname();
                }
            }
            double discountAmount=0.00;
            if (Objects.equals(billlist.getDstype(), 3)) {
                discountAmount = billlist.getDiscountamount() + billlist.getPricediff();
            } else {
                discountAmount= billlist.getDiscountamount();
            }
            preferential+= dsName+":";
            blankStr = ComputeUtil.getBlank(dsName + ":" + String.format("%.2f", discountAmount), size);
            preferential += blankStr;
            preferential += String.format("%.2f", discountAmount) + "\r\n";

            preferential58+= dsName+":";
            blankStr = ComputeUtil.getBlank(dsName + ":" + String.format("%.2f", discountAmount), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f", discountAmount) + "\r\n";
        }
        if(billlist.getDandiscountamount() !=0){
            preferential+= "单品折扣金额:";
            blankStr = ComputeUtil.getBlank("单品折扣金额:" + String.format("%.2f", billlist.getDandiscountamount()), size);
            preferential += blankStr;
            preferential += String.format("%.2f",billlist.getDandiscountamount())+"\r\n";
            preferential58+= "单品折扣金额:";
            blankStr = ComputeUtil.getBlank("单品折扣金额:" + String.format("%.2f", billlist.getDandiscountamount()), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f",billlist.getDandiscountamount())+"\r\n";
        }
        if(billlist.getFreeAmount()!=0){
            preferential+= "赠送金额:";
            blankStr = ComputeUtil.getBlank("赠送金额:" + String.format("%.2f", billlist.getFreeAmount()), size);
            preferential += blankStr;
            preferential += String.format("%.2f",billlist.getFreeAmount())+"\r\n";
            preferential58+= "赠送金额:";
            blankStr = ComputeUtil.getBlank("赠送金额:" + String.format("%.2f", billlist.getFreeAmount()), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f",billlist.getFreeAmount())+"\r\n";
        }

        if(billlist.getSpecialoffer()!=0){
            preferential+= "特价优惠:";
            blankStr = ComputeUtil.getBlank("特价优惠:" + String.format("%.2f", billlist.getSpecialoffer()), size);
            preferential += blankStr;
            preferential += String.format("%.2f",billlist.getSpecialoffer())+"\r\n";
            preferential58+= "特价优惠:";
            blankStr = ComputeUtil.getBlank("特价优惠:" + String.format("%.2f", billlist.getSpecialoffer()), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f",billlist.getSpecialoffer())+"\r\n";
        }

        // Rounding is printed as the sum of two amounts, and only when that sum is nonzero. For
        // example, 0.30 and -0.30 cancel and print nothing.
        if(billlist.getPercentchangeamount()+billlist.getChangeamount()!=0){
            preferential+= "抹零:";
            blankStr = ComputeUtil.getBlank("抹零:" + String.format("%.2f", billlist.getPercentchangeamount()+billlist.getChangeamount()), size);
            preferential += blankStr;
            preferential += String.format("%.2f",billlist.getPercentchangeamount()+billlist.getChangeamount())+"\r\n";
            preferential58+= "抹零:";
            blankStr = ComputeUtil.getBlank("抹零:" + String.format("%.2f", billlist.getPercentchangeamount()+billlist.getChangeamount()), size58);
            preferential58 += blankStr;
            preferential58 += String.format("%.2f",billlist.getPercentchangeamount()+billlist.getChangeamount())+"\r\n";
        }

        if(billlist.getMemberno()!=null&&billlist.getMemberno()!=""){
            // Only payments carrying a member number are collected, each once. Whether two records
            // count as duplicates depends on how Billpay defines equality.
            List<Billpay> billpaylistss = new ArrayList<>();
            for (Billpay billpaylist : billpaylists) {
                if (billpaylist.getMemberno() != null && !billpaylist.getMemberno().equals("")) {
                    if (!billpaylistss.contains(billpaylist)) {
                        billpaylistss.add(billpaylist);
                    }
                }
            }
            for (Billpay memberMoneyForPrint : billpaylistss) {
                //会员卡号、会员名称、会员等级
                memberInfo+="会员卡号";
                blankStr = ComputeUtil.getBlank("会员卡号"+memberMoneyForPrint.getMemberno(), size);
                memberInfo += blankStr;
                memberInfo +=memberMoneyForPrint.getMemberno();
                memberInfo+="\r\n";
                memberInfo+="会员姓名";
                // Member names are cut to 16 characters on the 40-column text and to 12 on the
                // 32-column text. The same cut text must go to the padding call and to the output,
                // or the columns shift.
                blankStr = ComputeUtil.getBlank("会员姓名"+(memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,16)), size);
                memberInfo += blankStr;
                memberInfo +=(memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,16));
                memberInfo+="\r\n";
                memberInfo+="会员等级";
                blankStr = ComputeUtil.getBlank("会员等级"+memberMoneyForPrint.getMembertype(), size);
                memberInfo += blankStr;
                memberInfo +=memberMoneyForPrint.getMembertype();
                memberInfo+="\r\n";
                // Lists each of this member's payments with a nonzero amount.
                for (Billpay billpaylist : billpaylists.stream().filter(i -> i.getMemberno().equals(memberMoneyForPrint.getMemberno())&&i.getAmount()!=0).collect(Collectors.toList())) {
                    memberInfo+=billpaylist.getPmname();
                    blankStr = ComputeUtil.getBlank(billpaylist.getPmname()+String.format("%.2f", billpaylist.getAmount()), size);
                    memberInfo += blankStr;
                    memberInfo += String.format("%.2f", billpaylist.getAmount());
                    memberInfo+="\r\n";
                }


                //会员卡号、会员名称、会员等级
                memberInfo58+="会员卡号";
                blankStr = ComputeUtil.getBlank("会员卡号"+memberMoneyForPrint.getMemberno(), size58);
                memberInfo58 += blankStr;
                memberInfo58 +=memberMoneyForPrint.getMemberno();
                memberInfo58+="\r\n";
                memberInfo58+="会员姓名";
                blankStr = ComputeUtil.getBlank("会员姓名"+(memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,12)), size58);
                memberInfo58 += blankStr;
                memberInfo58 +=(memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,12));
                memberInfo58+="\r\n";
                memberInfo58+="会员等级";
                blankStr = ComputeUtil.getBlank("会员等级"+memberMoneyForPrint.getMembertype(), size58);
                memberInfo58 += blankStr;
                memberInfo58 +=memberMoneyForPrint.getMembertype();
                memberInfo58+="\r\n";
                for (Billpay billpaylist : billpaylists.stream().filter(i -> i.getMemberno().equals(memberMoneyForPrint.getMemberno())&&i.getAmount()!=0).collect(Collectors.toList())) {
                    memberInfo58+=billpaylist.getPmname();
                    blankStr = ComputeUtil.getBlank(billpaylist.getPmname()+String.format("%.2f", billpaylist.getAmount()), size58);
                    memberInfo58 += blankStr;
                    memberInfo58 += String.format("%.2f", billpaylist.getAmount());
                    memberInfo58+="\r\n";
                }
            }
        }
        // This runs before the loop below replaces null charge-account fields, so it sees the
        // payments as passed in.
        setMemberConfirm(billType, checkOutReq, billpaylists,billlist,table,userinfo);
        for(int i=0;i<billpaylists.size();i++){
            String pmname = "";
            // Payments with a member number were already listed under their member above, so only
            // the rest are printed here.
            if(!billpaylists.get(i).getMemberno().equals("")){
                continue;
            }
            if(billpaylists.get(i).getPmtype()==10){
                pmname=billpaylists.get(i).getPmname()+"("+billlist.getRemark()+")"+":";
            }
            else{
                if(billpaylists.get(i).getPmtype() == 4&&!Objects.equals(billpaylists.get(i).getCouponAmount(),"0")){
                    pmname = billpaylists.get(i).getPmname() + "(购买价"+String.format("%.2f",billpaylists.get(i).getCouponAmount())+")"+":";
                }
                else{
                    pmname = billpaylists.get(i).getPmname() + ":";
                }
            }
            // One payment with the flag set marks the whole bill. The flag is never cleared by a
            // later payment.
            if(billpaylists.get(i).getIsnoCashboxflag()==1) {
                isnocashboxflag=1;
            }
            // Payment names are cut to 18 characters on the wide text and 6 on the narrow text.
            // The padding is worked out from the cut name, not the full one.
            payinfo +=(pmname.length() > 18 ? pmname.substring(0, 18) : pmname);
            blankStr = ComputeUtil.getBlank((pmname.length() > 18 ? pmname.substring(0, 18) : pmname) + String.format("%.2f", billpaylists.get(i).getAmount()), size);
            payinfo += blankStr;
            payinfo += String.format("%.2f", billpaylists.get(i).getAmount());
            payinfo58 +=(pmname.length() > 6 ? pmname.substring(0, 6) : pmname);
            blankStr = ComputeUtil.getBlank((pmname.length() > 6 ? pmname.substring(0, 6) : pmname) + String.format("%.2f", billpaylists.get(i).getAmount()), size58);
            payinfo58 += blankStr;
            payinfo58 += String.format("%.2f", billpaylists.get(i).getAmount());
            // For this payment id the cash line shows amount plus change as the sum received. For
            // example, amount 88.00 with change 12.00 prints 收现金100.00(找零12.00). When change is
            // zero, the bracketed part is left off.
            if(billpaylists.get(i).getPmid()==3){
                payinfo+="\r\n";
                payinfo58+="\r\n";
                payinfo+="收现金"+String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(),billpaylists.get(i).getChangeamount()))+(billpaylists.get(i).getChangeamount()==0?"":"(找零"+String.format("%.2f", billpaylists.get(i).getChangeamount())+")");
                payinfo58+="收现金"+String.format("%.2f", ComputeUtil.add(billpaylists.get(i).getAmount(),billpaylists.get(i).getChangeamount()))+(billpaylists.get(i).getChangeamount()==0?"":"(找零"+String.format("%.2f", billpaylists.get(i).getChangeamount())+")");
            }
            // Payment types 3 and 4 get their serial number on a line of its own.
            if(billpaylists.get(i).getPmtype()==3||billpaylists.get(i).getPmtype()==4){
                payinfo+="\r\n";
                payinfo58+="\r\n";
                payinfo += billpaylists.get(i).getSerialno();
                payinfo58 += billpaylists.get(i).getSerialno();
            }
            // Null charge-account fields are replaced with empty strings on the caller's Billpay
            // objects themselves, so the text never prints "null". The change stays visible to the
            // caller after this method returns.
            if(billpaylists.get(i).getGzcompany()==null){
                billpaylists.get(i).setGzcompany("");
            }
            if(billpaylists.get(i).getGzcustom()==null){
                billpaylists.get(i).setGzcustom("");
            }
            if(billpaylists.get(i).getGzphone()==null){
                billpaylists.get(i).setGzphone("");
            }
            if(billpaylists.get(i).getPmid()==803){
                payinfo+="\r\n";
                payinfo58+="\r\n";
                payinfo+="挂账客户:";
                blankStr = ComputeUtil.getBlank("挂账客户:" + billpaylists.get(i).getGzcompany(), size);
                payinfo += blankStr;
                payinfo += billpaylists.get(i).getGzcompany();
                payinfo +="\r\n";
                // All four labels here are 6 characters or fewer, so the narrow text prints them
                // whole. A longer label would be cut to 6.
                payinfo58+=("挂账客户:".length() > 6 ? "挂账客户:".substring(0, 6) : "挂账客户:");
                blankStr = ComputeUtil.getBlank(("挂账客户:".length() > 6 ? "挂账客户:".substring(0, 6) : "挂账客户:") + billpaylists.get(i).getGzcompany(), size58);
                payinfo58 += blankStr;
                payinfo58 += billpaylists.get(i).getGzcompany();
                payinfo58 +="\r\n";
                payinfo +="联系人:";
                blankStr = ComputeUtil.getBlank("联系人:" + billpaylists.get(i).getGzcustom(), size);
                payinfo += blankStr;
                payinfo += billpaylists.get(i).getGzcustom();
                payinfo +="\r\n";
                payinfo58+=("联系人:".length() > 6 ? "联系人:".substring(0, 6) : "联系人:");
                blankStr = ComputeUtil.getBlank(("联系人:".length() > 6 ? "联系人:".substring(0, 6) : "联系人:") + billpaylists.get(i).getGzcustom(), size58);
                payinfo58 += blankStr;
                payinfo58 += billpaylists.get(i).getGzcustom();
                payinfo58 +="\r\n";
                payinfo +="电话:";
                blankStr = ComputeUtil.getBlank("电话:" + billpaylists.get(i).getGzphone(), size);
                payinfo += blankStr;
                payinfo += billpaylists.get(i).getGzphone();
                payinfo +="\r\n";
                payinfo58+=("电话:".length() > 6 ? "电话:".substring(0, 6) : "电话:");
                blankStr = ComputeUtil.getBlank(("电话:".length() > 6 ? "电话:".substring(0, 6) : "电话:") + billpaylists.get(i).getGzphone(), size58);
                payinfo58 += blankStr;
                payinfo58 += billpaylists.get(i).getGzphone();
                payinfo58 +="\r\n";
                // The signature line is only the label plus padding, leaving the rest of the line
                // blank.
                payinfo +="挂账人签字:";
                blankStr = ComputeUtil.getBlank("挂账人签字:", size);
                payinfo += blankStr;
                payinfo58+=("挂账人签字:".length() > 6 ? "挂账人签字:".substring(0, 6) : "挂账人签字:");
                blankStr = ComputeUtil.getBlank(("挂账人签字:".length() > 6 ? "电话:".substring(0, 6) : "挂账人签字:") , size58);
                payinfo58 += blankStr;
            }
            // Payments are separated by line breaks, with none after the last one, so the payment
            // block never ends in an empty line.
            if(i<billpaylists.size()-1){
                payinfo+="\r\n";
                payinfo58+="\r\n";
            }

        }
        // When no non-member payment was printed, the trailing line break of the member block is
        // dropped. Without this the receipt would end in an empty line. It only happens when both
        // widths are empty.
        if(payinfo.equals("")&&payinfo58.equals("")){
            if(memberInfo.endsWith("\r\n")){
                memberInfo = memberInfo.substring(0,memberInfo.length()-2);
            }

            if(memberInfo58.endsWith("\r\n")){
                memberInfo58 = memberInfo58.substring(0, memberInfo58.length() - 2);
            }
        }
        // Each wide-text key has a twin ending in 58 holding the 32-column text. Both sets are
        // handed to setBillPrinterInfo.
        Map<String,Object> priceMap=new HashMap<>();
        priceMap.put("otherconsume",otherconsume);
        priceMap.put("preferential",preferential);
        priceMap.put("payinfo",payinfo);
        priceMap.put("memberInfo",memberInfo);
        priceMap.put("otherconsume58",otherconsume58);
        priceMap.put("preferential58",preferential58);
        priceMap.put("payinfo58",payinfo58);
        priceMap.put("memberInfo58",memberInfo58);
        // The checkout QR value comes from the cached organization and travels in the same map as
        // the text sections.
        Organizations organizations = cacheService.getOrganizations();
        priceMap.put("checkoutorprecode",organizations.getCheckoutqr());
        setBillPrinterInfo(printerdevicetypebills,billlist,billdetailedlists,userinfo,table,priceMap,computerip,2,billType,isnocashboxflag,qrCode);
    }
}
