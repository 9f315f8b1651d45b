package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.MemberMoneyForPrint;
import com.norsavan.common.ComputeUtil;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintService;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    @Autowired
    private CacheService cacheService;


    /**
     * Builds the member section of a checkout receipt and passes it to setMemberPrinterinfo, once
     * for each entry in the request's member list. Bills of type 1 never get this section.
     * Whenever billType is not 1, checkOutReq and billpaylists must be non-null, because both are
     * read inside the condition.
     */
    private void setMemberConfirm(int billType, CheckOutReq checkOutReq, List<Billpay> billpaylists, Billlist billlist, Table table, Userinfo userinfo) {
        String memberInfoStr = "";
        String otherConsumeStr ="";
        String preferentialStr = "";
        String memberInfoStr58 = "";
        String otherConsumeStr58 ="";
        String preferentialStr58 = "";

        String blankStr = "";

        // Line width for the wide layout. Every label/value pair in the non-58 strings is padded
        // against it.
        int size = 40;
        // Line width for the *58 strings, which hold the same content in a narrower layout.
        int size58 = 32;

        // 仅当有会员信息且存在 pmid 为 1001/1002/1003/802 的支付记录时才打印会员明细
        if (billType != 1 && checkOutReq.getMemberno() != null  && !checkOutReq.getMemberno().isEmpty()
                && checkOutReq.getMemberlist() != null && checkOutReq.getMemberlist().size() != 0
                && billpaylists.stream().filter(i -> i.getPmid() == 1001 || i.getPmid() == 1002 || i.getPmid() == 1003 || i.getPmid() == 802).collect(Collectors.toList()).size() > 0) {

            List<MemberMoneyForPrint> memberMoneyForPrints = new ArrayList<MemberMoneyForPrint>();
            memberMoneyForPrints = checkOutReq.getMemberlist();

            // Each entry in the request's list produces its own separate print call.
            for(MemberMoneyForPrint memberMoneyForPrint : memberMoneyForPrints){
                // These are reset for each member, so a printout carries only that member's lines
                // and none left over from the previous one.
                memberInfoStr = "";
                otherConsumeStr ="";
                preferentialStr = "";
                memberInfoStr58 = "";
                otherConsumeStr58 ="";
                preferentialStr58 = "";

                memberInfoStr += "会员卡号";
                // The padding is computed from the same label-plus-value text that is appended
                // around it. Keep the label and value here identical to the two appends, or the
                // value column drifts.
                blankStr = ComputeUtil.getBlank("会员卡号" + memberMoneyForPrint.getMemberno(), size);
                memberInfoStr += blankStr;
                memberInfoStr += memberMoneyForPrint.getMemberno();
                memberInfoStr += "\r\n";

                memberInfoStr += "会员姓名";
                // Names of 16 or more characters are cut to their first 16 in the wide layout, and
                // to 12 in the narrow one. membername must not be null, since length() is called
                // on it.
                blankStr = ComputeUtil.getBlank("会员姓名" + (memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0, 16)), size);
                memberInfoStr += blankStr;
                memberInfoStr += (memberMoneyForPrint.getMembername().length()<16?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0, 16));
                memberInfoStr += "\r\n";

                memberInfoStr += "会员等级";
                blankStr = ComputeUtil.getBlank("会员等级" + memberMoneyForPrint.getMembergrade(), size);
                memberInfoStr += blankStr;
                // The grade line has no trailing CRLF, so the member block ends without a line
                // break, like the trimmed blocks below.
                memberInfoStr += memberMoneyForPrint.getMembergrade();


                memberInfoStr58 += "会员卡号";
                blankStr = ComputeUtil.getBlank("会员卡号" + memberMoneyForPrint.getMemberno(), size58);
                memberInfoStr58 += blankStr;
                memberInfoStr58 += memberMoneyForPrint.getMemberno();
                memberInfoStr58 += "\r\n";

                memberInfoStr58 += "会员姓名";
                blankStr = ComputeUtil.getBlank("会员姓名" + (memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0, 12)), size58);
                memberInfoStr58 += blankStr;
                memberInfoStr58 += (memberMoneyForPrint.getMembername().length()<12?memberMoneyForPrint.getMembername():memberMoneyForPrint.getMembername().substring(0, 12));
                memberInfoStr58 += "\r\n";

                memberInfoStr58 += "会员等级";
                blankStr = ComputeUtil.getBlank("会员等级" + memberMoneyForPrint.getMembergrade(), size58);
                memberInfoStr58 += blankStr;
                memberInfoStr58 += memberMoneyForPrint.getMembergrade();


                // Each consumption or gift line appears only when its amount is non-zero. Amounts
                // are printed with two decimals, so 12.5 becomes "12.50".
                if (memberMoneyForPrint.getCashConsume()!=0.0) {
                    otherConsumeStr += "本次消费代金券";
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
                if (memberMoneyForPrint.getCouponconsume()!=0.0) {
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
                if (memberMoneyForPrint.getCoinConsume()!=0.0D) {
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
                if (memberMoneyForPrint.getStoreConsume()!=0.0D) {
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
                if (memberMoneyForPrint.getFreeCoin()!=0.0D) {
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
                if (memberMoneyForPrint.getFreeCash()!=0.0D) {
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
                // 去除多余回车符
                if(otherConsumeStr.toString().endsWith("\r\n")){
                    // Exactly one CRLF is removed so the block ends without a line break. If no
                    // line was added, the block stays empty.
                    otherConsumeStr = otherConsumeStr.substring(0, otherConsumeStr.length()-2);
                }
                if(otherConsumeStr58.toString().endsWith("\r\n")){
                    otherConsumeStr58 = otherConsumeStr58.substring(0, otherConsumeStr58.length()-2);
                }
                // 代金券
                if (memberMoneyForPrint.getCashOp()!=0.0D) {
                    // The voucher balance prints only when it is non-zero. The points and stored
                    // balances below always print, even as 0.00.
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
                // 积分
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
                // 预存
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
                // 去除多余回车符
                if(preferentialStr.toString().endsWith("\r\n")){
                    // The last preferentialStr line always ends in CRLF, because the points and
                    // stored-balance lines are unconditional.
                    preferentialStr = preferentialStr.substring(0, preferentialStr.length()-2);
                }
                if(preferentialStr58.toString().endsWith("\r\n")){
                    preferentialStr58 = preferentialStr58.substring(0, preferentialStr58.length()-2);
                }
                // A JSON failure for one member is only printed to the console. The loop then
                // continues with the next member.
                try {
                    // Organizations are read from the cache again for every member.
                    setMemberPrinterinfo(billlist, table, userinfo, cacheService.getOrganizations(), memberInfoStr, otherConsumeStr, preferentialStr,
                            memberInfoStr58, otherConsumeStr58, preferentialStr58, checkOutReq.getComputerip());
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
