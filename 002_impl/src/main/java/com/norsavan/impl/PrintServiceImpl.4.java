package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.MemberMoneyForPrint;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintService;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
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

    /**
     * Builds the member summary for each member on the request in two layouts, one 40 columns wide
     * and one 32 columns wide, and hands each pair to setMemberPrinterinfo. It does nothing when
     * billType is 1, when the member number or member list is empty, or when no payment uses pmid
     * 1001, 1002, 1003 or 802.
     */
    private void setMemberConfirm(int billType, CheckOutReq checkOutReq, List<Billpay> billpaylists, Billlist billlist, Table table, Userinfo userinfo) {
        // Shared scratch for every padding result. Each getBlank call overwrites it, so it is only
        // valid until the next line is built.
        String blankStr = "";
        // Line width of the wider layout. size58 is the width of the narrower one, and every label
        // is padded once against each.
        int size = 40;
        int size58 = 32;

        if (billType != 1
                && checkOutReq.getMemberno() != null && !checkOutReq.getMemberno().equals("") && checkOutReq.getMemberlist() != null && checkOutReq.getMemberlist().size() != 0
                &&
                billpaylists.stream().filter(i -> i.getPmid() == 1001 || i.getPmid() == 1002 || i.getPmid() == 1003 || i.getPmid() == 802).collect(Collectors.toList()).size() > 0) {
            List<MemberMoneyForPrint> memberMoneyForPrints = new ArrayList<MemberMoneyForPrint>();
            memberMoneyForPrints = checkOutReq.getMemberlist();
            for (MemberMoneyForPrint memberMoneyForPrint : memberMoneyForPrints) {
                String memberInfoStr = "";
                String otherConsumeStr = "";
                String preferentialStr = "";

                String memberInfoStr58 = "";
                String otherConsumeStr58 = "";
                String preferentialStr58 = "";

                memberInfoStr += "会员卡号";
                // The padding is computed from the exact label plus value appended after it. If
                // the value is changed in one place but not the other, the columns drift.
                blankStr = ComputeUtil.getBlank("会员卡号" + memberMoneyForPrint.getMemberno(), size);
                memberInfoStr += blankStr;
                memberInfoStr += memberMoneyForPrint.getMemberno();
                memberInfoStr += "\r\n";

                memberInfoStr += "会员姓名";
                // Names are cut to 16 characters for the wide layout and 12 for the narrow one. A
                // name of 20 characters prints its first 16 here. getMembername must not be null,
                // or this throws.
                blankStr = ComputeUtil.getBlank("会员姓名" + (memberMoneyForPrint.getMembername().length() < 16 ? memberMoneyForPrint.getMembername() : memberMoneyForPrint.getMembername().substring(0, 16)), size);
                memberInfoStr += blankStr;
                memberInfoStr += (memberMoneyForPrint.getMembername().length() < 16 ? memberMoneyForPrint.getMembername() : memberMoneyForPrint.getMembername().substring(0, 16));
                memberInfoStr += "\r\n";

                memberInfoStr += "会员等级";
                blankStr = ComputeUtil.getBlank("会员等级" + memberMoneyForPrint.getMembergrade(), size);
                memberInfoStr += blankStr;
                // The grade line gets no trailing "\r\n", so the member block never ends with a
                // line break.
                memberInfoStr += memberMoneyForPrint.getMembergrade();


                memberInfoStr58 += "会员卡号";
                blankStr = ComputeUtil.getBlank("会员卡号" + memberMoneyForPrint.getMemberno(), size58);
                memberInfoStr58 += blankStr;
                memberInfoStr58 += memberMoneyForPrint.getMemberno();
                memberInfoStr58 += "\r\n";

                memberInfoStr58 += "会员姓名";
                blankStr = ComputeUtil.getBlank("会员姓名" + (memberMoneyForPrint.getMembername().length() < 12 ? memberMoneyForPrint.getMembername() : memberMoneyForPrint.getMembername().substring(0, 12)), size58);
                memberInfoStr58 += blankStr;
                memberInfoStr58 += (memberMoneyForPrint.getMembername().length() < 12 ? memberMoneyForPrint.getMembername() : memberMoneyForPrint.getMembername().substring(0, 12));
                memberInfoStr58 += "\r\n";

                memberInfoStr58 += "会员等级";
                blankStr = ComputeUtil.getBlank("会员等级" + memberMoneyForPrint.getMembergrade(), size58);
                memberInfoStr58 += blankStr;
                memberInfoStr58 += memberMoneyForPrint.getMembergrade();


                // Each consumption or gift line is printed only when its amount is non-zero. If
                // every amount is zero, otherConsumeStr stays empty.
                if (memberMoneyForPrint.getCashConsume() != 0) {
                    otherConsumeStr += "本次消费代金券";
                    // Amounts are always rendered with two decimals, for example 12.5 becomes
                    // "12.50". The same formatted text must feed both the padding and the output.
                    blankStr = ComputeUtil.getBlank("本次消费代金券" + String.format("%.2f", memberMoneyForPrint.getCashConsume()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getCashConsume());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次消费代金券";
                    blankStr = ComputeUtil.getBlank("本次消费代金券" + String.format("%.2f", memberMoneyForPrint.getCashConsume()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getCashConsume());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getCouponconsume() != 0) {
                    otherConsumeStr += "本次消费菜品券";
                    blankStr = ComputeUtil.getBlank("本次消费菜品券" + String.format("%.2f", memberMoneyForPrint.getCouponconsume()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getCouponconsume());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次消费菜品券";
                    blankStr = ComputeUtil.getBlank("本次消费菜品券" + String.format("%.2f", memberMoneyForPrint.getCouponconsume()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getCouponconsume());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getCoinConsume() != 0) {
                    otherConsumeStr += "本次消费积分";
                    blankStr = ComputeUtil.getBlank("本次消费积分" + String.format("%.2f", memberMoneyForPrint.getCoinConsume()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getCoinConsume());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次消费积分";
                    blankStr = ComputeUtil.getBlank("本次消费积分" + String.format("%.2f", memberMoneyForPrint.getCoinConsume()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getCoinConsume());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getStoreConsume() != 0) {
                    otherConsumeStr += "本次消费预存";
                    blankStr = ComputeUtil.getBlank("本次消费预存" + String.format("%.2f", memberMoneyForPrint.getStoreConsume()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getStoreConsume());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次消费预存";
                    blankStr = ComputeUtil.getBlank("本次消费预存" + String.format("%.2f", memberMoneyForPrint.getStoreConsume()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getStoreConsume());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getFreeCoin() != 0) {
                    otherConsumeStr += "本次赠送积分";
                    blankStr = ComputeUtil.getBlank("本次赠送积分" + String.format("%.2f", memberMoneyForPrint.getFreeCoin()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getFreeCoin());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次赠送积分";
                    blankStr = ComputeUtil.getBlank("本次赠送积分" + String.format("%.2f", memberMoneyForPrint.getFreeCoin()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getFreeCoin());
                    otherConsumeStr58 += "\r\n";
                }
                if (memberMoneyForPrint.getFreeCash() != 0) {
                    otherConsumeStr += "本次赠送代金券";
                    blankStr = ComputeUtil.getBlank("本次赠送代金券" + String.format("%.2f", memberMoneyForPrint.getFreeCash()), size);
                    otherConsumeStr += blankStr;
                    otherConsumeStr += String.format("%.2f", memberMoneyForPrint.getFreeCash());
                    otherConsumeStr += "\r\n";

                    otherConsumeStr58 += "本次赠送代金券";
                    blankStr = ComputeUtil.getBlank("本次赠送代金券" + String.format("%.2f", memberMoneyForPrint.getFreeCash()), size58);
                    otherConsumeStr58 += blankStr;
                    otherConsumeStr58 += String.format("%.2f", memberMoneyForPrint.getFreeCash());
                    otherConsumeStr58 += "\r\n";
                }
                // Drops the final line break so each block ends flush. The endsWith check also
                // keeps an empty string from reaching substring with a negative end.
                if (otherConsumeStr.toString().endsWith("\r\n")) {
                    otherConsumeStr = otherConsumeStr.substring(0, otherConsumeStr.length() - 2);
                }
                if (otherConsumeStr58.toString().endsWith("\r\n")) {
                    otherConsumeStr58 = otherConsumeStr58.substring(0, otherConsumeStr58.length() - 2);
                }

                // The voucher balance appears only when non-zero. Remaining points and stored
                // balance below are always printed, even at 0.00.
                if (memberMoneyForPrint.getCashOp() != 0) {
                    preferentialStr += "代金券余额";
                    blankStr = ComputeUtil.getBlank("代金券余额" + String.format("%.2f", memberMoneyForPrint.getCashOp()), size);
                    preferentialStr += blankStr;
                    preferentialStr += String.format("%.2f", memberMoneyForPrint.getCashOp());
                    preferentialStr += "\r\n";

                    preferentialStr58 += "代金券余额";
                    blankStr = ComputeUtil.getBlank("代金券余额" + String.format("%.2f", memberMoneyForPrint.getCashOp()), size58);
                    preferentialStr58 += blankStr;
                    preferentialStr58 += String.format("%.2f", memberMoneyForPrint.getCashOp());
                    preferentialStr58 += "\r\n";
                }
                preferentialStr += "剩余积分";
                blankStr = ComputeUtil.getBlank("剩余积分" + String.format("%.2f", memberMoneyForPrint.getCoinOp()), size);
                preferentialStr += blankStr;
                preferentialStr += String.format("%.2f", memberMoneyForPrint.getCoinOp());
                preferentialStr += "\r\n";

                preferentialStr58 += "剩余积分";
                blankStr = ComputeUtil.getBlank("剩余积分" + String.format("%.2f", memberMoneyForPrint.getCoinOp()), size58);
                preferentialStr58 += blankStr;
                preferentialStr58 += String.format("%.2f", memberMoneyForPrint.getCoinOp());
                preferentialStr58 += "\r\n";

                preferentialStr += "预存余额";
                blankStr = ComputeUtil.getBlank("预存余额" + String.format("%.2f", memberMoneyForPrint.getStoreOp()), size);
                preferentialStr += blankStr;
                preferentialStr += String.format("%.2f", memberMoneyForPrint.getStoreOp());
                preferentialStr += "\r\n";

                preferentialStr58 += "预存余额";
                blankStr = ComputeUtil.getBlank("预存余额" + String.format("%.2f", memberMoneyForPrint.getStoreOp()), size58);
                preferentialStr58 += blankStr;
                preferentialStr58 += String.format("%.2f", memberMoneyForPrint.getStoreOp());
                preferentialStr58 += "\r\n";
                // This block always ends with "\r\n" here, because the stored-balance line is
                // unconditional.
                if (preferentialStr.toString().endsWith("\r\n")) {
                    preferentialStr = preferentialStr.substring(0, preferentialStr.length() - 2);
                }
                if (preferentialStr58.toString().endsWith("\r\n")) {
                    preferentialStr58 = preferentialStr58.substring(0, preferentialStr58.length() - 2);
                }

                // One setMemberPrinterinfo call is made per member. A JsonProcessingException only
                // prints its stack trace, and the loop goes on with the next member.
                try {
                    setMemberPrinterinfo(billlist, table, userinfo, cacheService.getOrganizations(), memberInfoStr, otherConsumeStr, preferentialStr, memberInfoStr58, otherConsumeStr58, preferentialStr58, checkOutReq.getComputerip());
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues one print job of bill type 25 for each device configured for that type and registered
     * under computerIp. Devices bound to other machines are skipped.
     */
    public void openCashBoxPrint(String computerIp) {

        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        //开钱箱
        printerdevicetypebills = getPrinterDeviceTypeBill(25);
        // A null list ends the call quietly. An empty list simply inserts nothing.
        if (printerdevicetypebills == null) {
            return;
        }

        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);
            if (printerdevice == null) {
                continue;
            }

            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            // An empty or null bypdid is stored as the all-zero GUID, so the column always holds a
            // GUID-shaped value rather than null or "".
            printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            // Every inserted row gets its own fresh task group, so jobs for different devices are
            // never grouped together.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            // The sender field holds the device's computer IP, not a GUID.
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            // No head or dish content is stored for this job. Only the device, bill and cut
            // settings are carried.
            printerinfo.setHeaddata("");
            printerinfo.setDishesdata("");

            printerinfoDao.insert(printerinfo);
        }
    }
}
