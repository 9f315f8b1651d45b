package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.MemberMoneyForPrint;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintCashierTaskService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Turns a checked-out bill into print tasks. It inserts one Printerinfo row per eligible printer,
 * and builds member summary text at two paper widths for setMemberPrinterinfo.
 */
@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {

    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;

    @Autowired
    private ParametersettingDao parametersettingDao;

    @Autowired
    private CacheService cacheService;

    /**
     * Inserts one Printerinfo per entry of printerDevices that resolves to a device. The
     * billdetailedlists argument is never read, because each printer replaces it with a fresh
     * query. For computerip "dcb", a printer must appear in the table's prebill locations. For any
     * other computerip, the device must match that computerip and have a non-zero
     * localorremoteflag.
     */
    private void setBillPrinterInfo(List<Printerdevicetypebill> printerDevices , Billlist billlist , List<Billdetailedlist> billdetailedlists, Userinfo userinfo, Table table,Map<String, Object> priceMap, String computerip,int type,int billType, int isnocashboxflag, String qrCode) {
        Printerinfo printerinfo;
        Printerdevice printerdevice;
        String headData = "";
        String dishesData = "";
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        // Only the "dcb" caller looks up table-bound locations. For every other computerip, list
        // stays empty and is never consulted.
        if(computerip!=null && computerip.equals("dcb")){
            Map<String,Object> m = new HashMap<>();
            m.put("tableno",table.getTableno());
            // type 1 uses one pair of pibguid keys and every other type uses the other pair. The
            // pair is chosen once for all printers in this call.
            if(type==1){
                m.put("pibguid","3");
                m.put("pibguid58","43");
            }else{
                m.put("pibguid","4");
                m.put("pibguid58","44");
            }
            list = ognbasestationprebilllocDao.getByTableno(m);
        }
        for(Printerdevicetypebill printerdevicetypebill : printerDevices){
            printerdevice = new Printerdevice();
            if(computerip!=null && computerip.equals("dcb")) {
                // A printer whose pdguid is not among the table's locations gets no task. A table
                // with no locations therefore prints nothing in this mode.
                if(!list.stream().map(i->i.getPdguid()).collect(Collectors.toList()).contains(printerdevicetypebill.getPdguid())){
                    continue;
                }
                // A listed pdguid can still yield no device row. Such entries are skipped instead
                // of producing a task.
                printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                if(printerdevice == null){
                    continue;
                }
            }else{
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
                // No task is created when no device is registered for this pdguid and computerip,
                // or when its localorremoteflag is 0.
                if(printerdevice == null || printerdevice.getLocalorremoteflag() == 0 ){
                    continue;
                }
            }
            // Reloaded for every printer because the steps below drop and merge lines according to
            // this printer's printbackdishes. Reusing the list would carry one printer's filtering
            // into the next.
            billdetailedlists = getBilldetailedlist(billlist.getBillid(),billType,1,0,null,null);
            // The header is built from the reloaded list before returned dishes are removed or
            // lines merged. It sees the same lines whatever printbackdishes is.
            headData = getHeadData(table,printerdevicetypebill,printerdevice,billlist,billdetailedlists,priceMap,userinfo,type,billType,isnocashboxflag,qrCode,printerdevice.getPapertype());
            // With printbackdishes 0, returned dishes are removed before merging. Any other value
            // keeps them, and the flag is passed on to mergeDishes.
            if(printerdevicetypebill.getPrintbackdishes()==0){
                billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
            }
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists,printerdevicetypebill.getPrintbackdishes());
            // Lines whose count is exactly 0.0 after merging are left off. The comparison is
            // exact, so a small non-zero remainder still prints.
            billdetailedlists = billdetailedlists.stream().filter(i->i.getCount()!=0.0).collect(Collectors.toList());
            // Only the first parameter row is read, once per printer. getAll must return at least
            // one row, or get(0) throws IndexOutOfBoundsException.
            Parametersetting parametersetting = (Parametersetting) parametersettingDao.getAll().get(0);
            // The second dish layout is used only when isprint is 1 and the paper type is 80.
            // Every other paper type gets getDishesDate.
            if(parametersetting.getIsprint()==1&&printerdevice.getPapertype()==80){
                dishesData = getDishesDate2(billlist,billdetailedlists,table,printerdevicetypebill.getPrintbackdishes(),billType,printerdevicetypebill.getPrintcategorysub(),printerdevice.getPapertype());
            }else{
                dishesData = getDishesDate(billlist,billdetailedlists,table,printerdevicetypebill.getPrintbackdishes(),billType,printerdevicetypebill.getPrintcategorysub(),printerdevice.getPapertype());
            }
            printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            // A null or empty bypdid is stored as the nil UUID, so this field never carries null
            // or an empty string.
            printerinfo.setBypdguid((printerdevice.getBypdid()!=null && !printerdevice.getBypdid().equals(""))?printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            // Each insert gets a new random taskgroup, so tasks for different printers from one
            // call never share a group.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata(headData);
            printerinfo.setDishesdata(dishesData);
            printerinfoDao.insert(printerinfo);
        }

    }

    /**
     * Builds member card text for the receipt, once per member in checkOutReq. Each text comes in
     * an 80-wide version (40 columns) and a 58-wide version (32 columns). Nothing happens when
     * billType is 1.
     */
    private void setMemberConfirm(int billType,CheckOutReq checkOutReq, List<Billpay> billpaylists,Billlist billlist, Table table, Userinfo userinfo){
        String memberInfoStr = "";
        String otherConsumeStr = ""; //本次消费
        String preferentialStr = ""; //剩余优惠
        String memberInfoStr58 = ""; //小票宽度58
        String otherConsumeStr58 = ""; //本次消费
        String preferentialStr58 = ""; //剩余优惠
        String blankStr = "";
        int size = 40;
        int size58 = 32;
        if(billType!=1){
            // All of these must hold: the member number is non-empty, the member list is
            // non-empty, and at least one payment has pmid 1001, 1002, 1003 or 802. If any fails,
            // no member text is built.
            if(checkOutReq.getMemberno()!=null&&!checkOutReq.getMemberno().equals("")&&checkOutReq.getMemberlist()!=null&&checkOutReq.getMemberlist().size()!=0&&(billpaylists.stream().filter(i->i.getPmid()==1001||i.getPmid()==1002||i.getPmid()==1003||i.getPmid()==802).collect(Collectors.toList()).size()>0)){
                List<MemberMoneyForPrint> list = new ArrayList<>();
                list = checkOutReq.getMemberlist();
                for(MemberMoneyForPrint memberMoneyForPrint : list){
                    // each member gets its own receipt text
                    memberInfoStr = "";
                    otherConsumeStr = "";
                    preferentialStr = "";
                    memberInfoStr58 = "";
                    otherConsumeStr58 = "";
                    preferentialStr58 = "";
                    //小票宽度80
                    /**
                     * 会员卡号           测试12345
                     * 会员姓名           测试卡姓名
                     * 会员等级  测试卡级别
                     * */
                    memberInfoStr +="会员卡号";
                    // getBlank is given exactly the label and value that follow it on the line.
                    // Any change to what is appended must be made in the getBlank argument too, or
                    // the columns shift.
                    blankStr = ComputeUtil.getBlank("会员卡号"+memberMoneyForPrint.getMemberno(),size);
                    memberInfoStr += blankStr;
                    memberInfoStr +=memberMoneyForPrint.getMemberno();
                    memberInfoStr += "\r\n";
                    memberInfoStr += "会员姓名";
                    // On 80 paper, names of 16 or more characters are cut to the first 16, so a
                    // 20-character name prints 16. The same cut text is used for padding and for
                    // output.
                    blankStr = ComputeUtil.getBlank("会员姓名"+(memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,16)),size);
                    memberInfoStr += blankStr;
                    memberInfoStr += (memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,16));
                    memberInfoStr += "\r\n";
                    memberInfoStr += "会员等级";
                    blankStr = ComputeUtil.getBlank("会员等级"+memberMoneyForPrint.getMembergrade(),size);
                    memberInfoStr += blankStr;
                    memberInfoStr += memberMoneyForPrint.getMembergrade();
                    //小票宽度58
                    memberInfoStr58 +="会员卡号";
                    // The 58 version repeats the 80 lines with width 32. Member number and grade
                    // are never truncated at either width.
                    blankStr = ComputeUtil.getBlank("会员卡号"+memberMoneyForPrint.getMemberno(),size58);
                    memberInfoStr58 += blankStr;
                    memberInfoStr58 +=memberMoneyForPrint.getMemberno();
                    memberInfoStr58 += "\r\n";
                    memberInfoStr58 += "会员姓名";
                    // On 58 paper the name limit is 12 characters instead of 16.
                    blankStr = ComputeUtil.getBlank("会员姓名"+(memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,12)),size58);
                    memberInfoStr58 += blankStr;
                    memberInfoStr58 += (memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0,12));
                    memberInfoStr58 += "\r\n";
                    memberInfoStr58 += "会员等级";
                    blankStr = ComputeUtil.getBlank("会员等级"+memberMoneyForPrint.getMembergrade(),size58);
                    memberInfoStr58 += blankStr;
                    memberInfoStr58 += memberMoneyForPrint.getMembergrade();
                    //小票宽度80
                    //本次消费
                    if(memberMoneyForPrint.getCashConsume()!=0){
                        otherConsumeStr += "本次消费代金券";
                        blankStr = ComputeUtil.getBlank("本次消费代金券"+String.format("%.2f", (memberMoneyForPrint.getCashConsume())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getCashConsume()));
                        otherConsumeStr += "\r\n";
                        //小票宽度58
                        otherConsumeStr58 += "本次消费代金券";
                        blankStr = ComputeUtil.getBlank("本次消费代金券"+String.format("%.2f", (memberMoneyForPrint.getCashConsume())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getCashConsume()));
                        otherConsumeStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getCoinConsume()!=0){

                        otherConsumeStr += "本次消费积分";
                        blankStr = ComputeUtil.getBlank("本次消费积分"+String.format("%.2f", (memberMoneyForPrint.getCoinConsume())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getCoinConsume()));
                        otherConsumeStr += "\r\n";
                        //小票58
                        otherConsumeStr58 += "本次消费积分";
                        blankStr = ComputeUtil.getBlank("本次消费积分"+String.format("%.2f", (memberMoneyForPrint.getCoinConsume())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getCoinConsume()));
                        otherConsumeStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getStoreConsume()!=0){
                        otherConsumeStr += "本次消费预存";
                        blankStr = ComputeUtil.getBlank("本次消费预存"+String.format("%.2f", (memberMoneyForPrint.getStoreConsume())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getStoreConsume()));
                        otherConsumeStr += "\r\n";
                        //58
                        otherConsumeStr58 += "本次消费预存";
                        blankStr = ComputeUtil.getBlank("本次消费预存"+String.format("%.2f", (memberMoneyForPrint.getStoreConsume())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getStoreConsume()));
                        otherConsumeStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getFreeCoin()!=0){
                        otherConsumeStr += "本次赠送积分";
                        blankStr = ComputeUtil.getBlank("本次赠送积分"+String.format("%.2f", (memberMoneyForPrint.getFreeCoin())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getFreeCoin()));
                        otherConsumeStr += "\r\n";
                        //58
                        otherConsumeStr58 += "本次赠送积分";
                        blankStr = ComputeUtil.getBlank("本次赠送积分"+String.format("%.2f", (memberMoneyForPrint.getFreeCoin())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getFreeCoin()));
                        otherConsumeStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getFreeCash()!=0){
                        otherConsumeStr += "本次赠送代金券";
                        blankStr = ComputeUtil.getBlank("本次赠送代金券"+String.format("%.2f", (memberMoneyForPrint.getFreeCash())),size);
                        otherConsumeStr += blankStr;
                        otherConsumeStr += String.format("%.2f", (memberMoneyForPrint.getFreeCash()));
                        otherConsumeStr += "\r\n";
                        //58
                        otherConsumeStr58 += "本次赠送代金券";
                        blankStr = ComputeUtil.getBlank("本次赠送代金券"+String.format("%.2f", (memberMoneyForPrint.getFreeCash())),size58);
                        otherConsumeStr58 += blankStr;
                        otherConsumeStr58 += String.format("%.2f", (memberMoneyForPrint.getFreeCash()));
                        otherConsumeStr58 += "\r\n";
                    }
                    // The final line break is removed so the section ends on its last line. For
                    // example, two lines "A\r\nB\r\n" become "A\r\nB".
                    if (otherConsumeStr.toString().endsWith("\r\n")) {
                        otherConsumeStr = otherConsumeStr.substring(0, otherConsumeStr.length() - 2);
                    }
                    if (otherConsumeStr58.toString().endsWith("\r\n")) {
                        otherConsumeStr58 = otherConsumeStr58.substring(0, otherConsumeStr58.length() - 2);
                    }
                    //小票80
                    //剩余优惠
                    if(memberMoneyForPrint.getCashOp()!=0){
                        preferentialStr += "代金券余额";
                        blankStr = ComputeUtil.getBlank("代金券余额"+String.format("%.2f", (memberMoneyForPrint.getCashOp())),size);
                        preferentialStr += blankStr;
                        preferentialStr += String.format("%.2f", (memberMoneyForPrint.getCashOp()));
                        preferentialStr += "\r\n";
                        //58
                        preferentialStr58 += "代金券余额";
                        blankStr = ComputeUtil.getBlank("代金券余额"+String.format("%.2f", (memberMoneyForPrint.getCashOp())),size58);
                        preferentialStr58 += blankStr;
                        preferentialStr58 += String.format("%.2f", (memberMoneyForPrint.getCashOp()));
                        preferentialStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getCoinOp()!=0){
                        preferentialStr += "剩余积分";
                        blankStr = ComputeUtil.getBlank("剩余积分"+String.format("%.2f", (memberMoneyForPrint.getCoinOp())),size);
                        preferentialStr += blankStr;
                        preferentialStr += String.format("%.2f", (memberMoneyForPrint.getCoinOp()));
                        preferentialStr += "\r\n";
                        //58
                        preferentialStr58 += "剩余积分";
                        blankStr = ComputeUtil.getBlank("剩余积分"+String.format("%.2f", (memberMoneyForPrint.getCoinOp())),size58);
                        preferentialStr58 += blankStr;
                        preferentialStr58 += String.format("%.2f", (memberMoneyForPrint.getCoinOp()));
                        preferentialStr58 += "\r\n";
                    }
                    if(memberMoneyForPrint.getStoreOp()!=0){
                        preferentialStr += "预存余额";
                        blankStr = ComputeUtil.getBlank("预存余额"+String.format("%.2f", (memberMoneyForPrint.getStoreOp())),size);
                        preferentialStr += blankStr;
                        preferentialStr += String.format("%.2f", (memberMoneyForPrint.getStoreOp()));
                        preferentialStr += "\r\n";
                        //58
                        preferentialStr58 += "预存余额";
                        blankStr = ComputeUtil.getBlank("预存余额"+String.format("%.2f", (memberMoneyForPrint.getStoreOp())),size58);
                        preferentialStr58 += blankStr;
                        preferentialStr58 += String.format("%.2f", (memberMoneyForPrint.getStoreOp()));
                        preferentialStr58 += "\r\n";
                    }
                    if (preferentialStr.toString().endsWith("\r\n")) {
                        preferentialStr = preferentialStr.substring(0, preferentialStr.length() - 2);
                    }
                    if (preferentialStr58.toString().endsWith("\r\n")) {
                        preferentialStr58 = preferentialStr58.substring(0, preferentialStr58.length() - 2);
                    }
                    // A JsonProcessingException for one member is only printed. The loop moves on
                    // to the next member, and this method still returns normally.
                    try {
                        setMemberPrinterinfo(billlist,table,userinfo,cacheService.getOrganizations(),memberInfoStr,otherConsumeStr,preferentialStr,memberInfoStr58,otherConsumeStr58,preferentialStr58,checkOutReq.getComputerip());
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
