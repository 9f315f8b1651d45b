/*
 * Builds and stores print jobs for member consumption confirmations at checkout.
 * memberConfirmPrint runs setMemberConfirmPrintTask once per member in the request. That method
 * finds the printer bills for a fixed task and bill type and picks a printer device for each. It
 * then fills a HeadData header with location, table or fast-food number, staff, bill and member
 * text, and stores it as JSON in a Printerinfo it inserts. Each inserted Printerinfo is then
 * copied into a Memberprinterinfo record. Member text comes from getMemberInfoStr and from
 * getMemberConsumeStr, which appends the balance lines of getMemberLeftStr.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.MemberMoneyForPrint;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.MemberprinterinfoDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Language;
import com.norsavan.model.Memberprinterinfo;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MemberConfirmPrintService;
import com.norsavan.service.PrintCommonService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberConfirmPrintServiceImpl implements MemberConfirmPrintService {

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;
    @Autowired
    private BusinesslocDao businesslocDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private PrintCommonService printCommonService;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private MemberprinterinfoDao memberprinterinfoDao;

    /**
     * 会员消费确认打印，每个会员生成打印任务
     *
     * @param billlist    订单
     */
    @Override
    public void memberConfirmPrint(CheckOutReq checkOutReq, Billlist billlist, Table table, Userinfo userinfo) {
        // A null request produces no jobs, and none of the other arguments is read in that case.
        if (checkOutReq == null) {
            return;
        }
        // Tasks run only when Utils.isListNull returns false for the member list. Each member
        // entry gets its own set of print records across all matching devices.
        if (!Utils.isListNull(checkOutReq.getMemberlist())) {
            List<MemberMoneyForPrint> memberMoneyForPrints = checkOutReq.getMemberlist();
            for (MemberMoneyForPrint model : memberMoneyForPrints) {
                setMemberConfirmPrintTask(checkOutReq, table, billlist, userinfo, model);
            }
        }
    }

    /**
     * Package-private. For one member it loads the printer bills, narrows them when computerip is
     * "dcb", and inserts one Printerinfo and one Memberprinterinfo per usable device. table,
     * billlist and userinfo are dereferenced without null checks, so callers must pass non-null
     * values.
     */
    void setMemberConfirmPrintTask(CheckOutReq checkOutReq, Table table, Billlist billlist, Userinfo userinfo,
                                   MemberMoneyForPrint memberMoneyForPrint) {
        // Double-brace initialisation creates an anonymous HashMap subclass. Its three keys are
        // the parameters passed to getByPitWithPib.
        Map<String, Object> map = new HashMap<String, Object>(3) {{
            put("pitguid", "1");//打印任务类型
            put("pibguid", "17");//打印面单类型
            put("pibguid58", "57");//58mm打印面单类型
        }};
        List<Printerdevicetypebill> printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        //判断是否是点菜宝，取点菜宝上绑定的打印设备
        if (Objects.equals("dcb", checkOutReq.getComputerip())) {
            Map<String, Object> m = new HashMap<String, Object>(3) {{
                put("tableno", table.getTableno());//工位/餐桌号
                put("pibguid", "17");//打印面单类型
                put("pibguid58", "57");//58mm打印面单类型
            }};
            // Rows bound to this table number for the same two bill types. Only their pdguid
            // values are used below.
            List<Ognbasestationprebillloc> list = ognbasestationprebilllocDao.getByTableno(m);
            // Keeps a bill only if its pdguid is among those rows' pdguids. For example, bills on
            // devices A, B and C with table rows for B and C leave B and C. If the table has no
            // rows, the list becomes empty and nothing is printed for this member.
            printerdevicetypebills = printerdevicetypebills.stream()
                    .filter(i -> list.stream().map(o -> o.getPdguid()).collect(Collectors.toList()).contains(i.getPdguid()))
                    .collect(Collectors.toList());
        }
        for (Printerdevicetypebill ptb : printerdevicetypebills) {
            Printerdevice printerdevice;
            // In the "dcb" case the device is fetched by pdguid alone, because the filter above
            // already tied the bills to the table. Otherwise it is looked up by pdguid together
            // with the request's computerip.
            if (Objects.equals("dcb", checkOutReq.getComputerip())) {
                printerdevice = printerdeviceDao.get(ptb.getPdguid());
            } else {
                printerdevice = printerdeviceDao.getByIpGuid(ptb.getPdguid(), checkOutReq.getComputerip());
            }
            // Missing devices and devices whose localorremoteflag is 0 are skipped, and no records
            // are written for them.
            if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0) {
                continue;
            }
            // pdtype 2 later selects getZHLineStr instead of getLineStr for the member lines.
            int pdtype = printerdevice.getPdtype();
            Printerinfo printerinfo = PrintCommonServiceImpl.getPrinterInfo(printerdevice, ptb);
            Language language = printCommonService.getPrintLanguage(ptb);
            HeadData headData = PrintCommonServiceImpl.getHeadData(cacheService.getOrganizations());
            // The business location for the table's blid supplies guid (an empty string when null)
            // and blname. A row must exist for that blid.
            Businessloc businessloc = businesslocDao.get(table.getBlid());
            headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
            headData.setBlname(businessloc.getBlname());

            // Bill numbers whose first character is "3" get the translated "out" message appended
            // to the bill alias name. billno must be non-empty here, or substring throws.
            if ("3".equals(billlist.getBillno().substring(0, 1))) {
                headData.setPostagename(printCommonService.translateString(ptb.getPibaliasname(), language) + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "out"));
            } else {
                headData.setPostagename(printCommonService.translateString(ptb.getPibaliasname(), language));
            }
            // A non-null, non-zero notype puts fastfoodno in the table slot and blanks the table
            // name. notype 1 and 2 also set the number label from "Mealnumber:" or
            // "Stationcardnumber:"; other values leave the label unset. Otherwise the table number
            // and the translated table name are used.
            if (billlist.getNotype() != null && billlist.getNotype() != 0) {
                headData.setTableno(billlist.getFastfoodno());
                headData.setTablename("");
                if (billlist.getNotype() == 1) {
                    headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealnumber:"));
                }
                if (billlist.getNotype() == 2) {
                    headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationcardnumber:"));
                }

            } else {
                headData.setTableno(table.getTableno());
                headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(), "table", table.getTableid(), table.getTablename()));
            }
            // The timestamp is taken when the job is created, using the thread-local ymdhms
            // formatter.
            headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
            // A member count of 0 prints as empty rather than "0".
            headData.setMember(billlist.getMember() == 0 ? "" : String.valueOf(billlist.getMember()));
            headData.setTaskname(ptb.getPitaliasname());
            // The same user is recorded both as epno/epname and as useepno/useepname.
            headData.setEpno(userinfo.getAccount());
            headData.setEpname(userinfo.getEpname());
            headData.setBillno(billlist.getBillno());
            headData.setUseepno(userinfo.getAccount());
            headData.setUseepname(userinfo.getEpname());
            // Both branches take the paper size from the device's papertype. Only pdtype 2 is
            // passed through and any other type is passed as 0, so the helpers tell only 2 apart
            // from everything else.
            if (pdtype == 2) {
                headData.setMemberinfo(getMemberInfoStr(PrintUtils.getPaperSize(printerdevice.getPapertype()), memberMoneyForPrint, pdtype));
                headData.setOtherconsume(getMemberConsumeStr(PrintUtils.getPaperSize(printerdevice.getPapertype()), memberMoneyForPrint, pdtype));
            } else {
                headData.setMemberinfo(getMemberInfoStr(PrintUtils.getPaperSize(printerdevice.getPapertype()), memberMoneyForPrint, 0));
                headData.setOtherconsume(getMemberConsumeStr(PrintUtils.getPaperSize(printerdevice.getPapertype()), memberMoneyForPrint, 0));
            }
            // The preferential text is left empty and picdata is set to 1 on every member job.
            headData.setPreferential("");
            headData.setPicdata(1);
            // The JSON header must be set before the insert so that the copy made in
            // setMemberPrintNotes carries it.
            String headDataStr = JsonParse.toJson(headData);
            printerinfo.setHeaddata(headDataStr);
            printerinfo.setTimeToShop(billlist.getDinningTime());
            // biz_id mirrors the bill number.
            printerinfo.setBiz_id(billlist.getBillno());
            printerinfoDao.insert(printerinfo);
            // Runs after the insert and copies the Printerinfo's fields into a member print
            // record.
            setMemberPrintNotes(printerinfo, billlist);
        }
    }

    /**
     * Writes a Memberprinterinfo for the job unless its pibguid is null or empty. Each call
     * generates a new random taskgroup and id, so records from different devices or members share
     * only billid.
     */
    private void setMemberPrintNotes(Printerinfo printerinfo, Billlist billlist) {
        if (printerinfo.getPibguid() == null || "".equals(printerinfo.getPibguid())) {
            return;
        }
        Memberprinterinfo m = new Memberprinterinfo();
        m.setBillid(billlist.getBillid());
        m.setCreatedate(new Date());
        m.setTaskgroup(IdUtil.randomUUID());
        m.setMemberprinterinfoid(IdUtil.randomUUID());
        getMemberprintinfos(m, printerinfo);
        memberprinterinfoDao.insert(m);
    }

    /**
     * Copies the device, cut type, dish and header data, group name, bill and task types, and
     * status from the Printerinfo. The id, bill, date and taskgroup are set by the caller.
     */
    private void getMemberprintinfos(Memberprinterinfo memberprinterinfo, Printerinfo printerinfo) {
        memberprinterinfo.setBypdguid(printerinfo.getBypdguid());
        memberprinterinfo.setCuttype(printerinfo.getCuttype());
        memberprinterinfo.setDishesdata(printerinfo.getDishesdata());
        memberprinterinfo.setHeaddata(printerinfo.getHeaddata());
        memberprinterinfo.setInfogroupname(printerinfo.getInfogroupname());
        memberprinterinfo.setPibguid(printerinfo.getPibguid());
        memberprinterinfo.setPitguid(printerinfo.getPitguid());
        memberprinterinfo.setStatus(printerinfo.getStatus());
    }

    /**
     * Builds three lines (card number, name and grade) joined by CRLF, with no trailing break.
     * When the organization's iscardencrypted is 0, the number and name pass through
     * PrintUtils.vipNoChange and vipNameChange. Any other value prints them as stored, and the
     * grade is always printed as given.
     */
    private String getMemberInfoStr(int paperSize, MemberMoneyForPrint memberMoneyForPrint, int pdtype) {
        Organizations organizations = cacheService.getOrganizations();
        String memberInfoStr = "";
        int iscardencrypted = organizations.getIscardencrypted();
        memberInfoStr += pdtype == 2 ? PrintUtils.getZHLineStr("会员卡号", iscardencrypted == 0 ? PrintUtils.vipNoChange(memberMoneyForPrint.getMemberno()) : memberMoneyForPrint.getMemberno(), paperSize) :
                PrintUtils.getLineStr("会员卡号", iscardencrypted == 0 ? PrintUtils.vipNoChange(memberMoneyForPrint.getMemberno()) : memberMoneyForPrint.getMemberno(), paperSize);
        memberInfoStr += "\r\n";
        memberInfoStr += pdtype == 2 ? PrintUtils.getZHLineStr("会员姓名", iscardencrypted == 0 ? PrintUtils.vipNameChange(memberMoneyForPrint.getMembername()) : memberMoneyForPrint.getMembername(), paperSize) :
                PrintUtils.getLineStr("会员姓名", iscardencrypted == 0 ? PrintUtils.vipNameChange(memberMoneyForPrint.getMembername()) : memberMoneyForPrint.getMembername(), paperSize);
        memberInfoStr += "\r\n";

        memberInfoStr += pdtype == 2 ? PrintUtils.getZHLineStr("会员等级", memberMoneyForPrint.getMembergrade(), paperSize) :
                PrintUtils.getLineStr("会员等级", memberMoneyForPrint.getMembergrade(), paperSize);
        return memberInfoStr;
    }


    /**
     * Emits one line per non-zero amount among six consume and gift fields, formatted with two
     * decimals (12.5 prints as 12.50). A separator follows if any line was written, then the
     * balance lines and another separator. For example, with only a 5.0 voucher consume and no
     * balances, the result is that line, CRLF, and the separator line. If every amount is zero, it
     * returns an empty string.
     */
    private String getMemberConsumeStr(int paperSize, MemberMoneyForPrint memberMoneyForPrint, int pdtype) {
        String memberConsumeStr = "";
        //本次消费代金券
        if (memberMoneyForPrint.getCashConsume() != 0) {
            memberConsumeStr += pdtype == 2 ? PrintUtils.getZHLineStr("本次消费代金券", String.format("%.2f", memberMoneyForPrint.getCashConsume()), paperSize) :
                    PrintUtils.getLineStr("本次消费代金券", String.format("%.2f", memberMoneyForPrint.getCashConsume()), paperSize);
            memberConsumeStr += "\r\n";
        }
        if (memberMoneyForPrint.getCouponconsume() != 0) {
            memberConsumeStr += pdtype == 2 ? PrintUtils.getZHLineStr("本次消费菜品券", String.format("%.2f", memberMoneyForPrint.getCouponconsume()), paperSize) :
                    PrintUtils.getLineStr("本次消费菜品券", String.format("%.2f", memberMoneyForPrint.getCouponconsume()), paperSize);
            memberConsumeStr += "\r\n";
        }
        if (memberMoneyForPrint.getCoinConsume() != 0) {
            memberConsumeStr += pdtype == 2 ? PrintUtils.getZHLineStr("本次消费积分金额", String.format("%.2f", memberMoneyForPrint.getCoinConsume()), paperSize) :
                    PrintUtils.getLineStr("本次消费积分金额", String.format("%.2f", memberMoneyForPrint.getCoinConsume()), paperSize);
            memberConsumeStr += "\r\n";
        }
        if (memberMoneyForPrint.getStoreConsume() != 0) {
            memberConsumeStr += pdtype == 2 ? PrintUtils.getZHLineStr("本次消费预存", String.format("%.2f", memberMoneyForPrint.getStoreConsume()), paperSize) :
                    PrintUtils.getLineStr("本次消费预存", String.format("%.2f", memberMoneyForPrint.getStoreConsume()), paperSize);
            memberConsumeStr += "\r\n";
        }
        if (memberMoneyForPrint.getFreeCoin() != 0) {
            memberConsumeStr += pdtype == 2 ? PrintUtils.getZHLineStr("本次赠送积分", String.format("%.2f", memberMoneyForPrint.getFreeCoin()), paperSize) :
                    PrintUtils.getLineStr("本次赠送积分", String.format("%.2f", memberMoneyForPrint.getFreeCoin()), paperSize);
            memberConsumeStr += "\r\n";
        }
        if (memberMoneyForPrint.getFreeCash() != 0) {
            memberConsumeStr += pdtype == 2 ? PrintUtils.getZHLineStr("本次赠送代金券", String.format("%.2f", memberMoneyForPrint.getFreeCash()), paperSize) :
                    PrintUtils.getLineStr("本次赠送代金券", String.format("%.2f", memberMoneyForPrint.getFreeCash()), paperSize);
            memberConsumeStr += "\r\n";
        }

        // The separator is added only when at least one consume line exists, so a member with
        // balances only gets no leading separator.
        if (!StringUtils.isEmpty(memberConsumeStr)) {
            memberConsumeStr += PrintUtils.getLine(paperSize);
            memberConsumeStr += "\r\n";
        }

        String memberLeftStr = getMemberLeftStr(paperSize, memberMoneyForPrint, pdtype);
        // The balance block gets its own closing separator, appended here without a CRLF after it.
        if (!StringUtils.isEmpty(memberLeftStr)) {
            memberConsumeStr += memberLeftStr;
            memberConsumeStr += PrintUtils.getLine(paperSize);
        }

        // Removes exactly one trailing CRLF (two characters), which is left when the consume
        // separator was the last thing written.
        if (memberConsumeStr.endsWith("\r\n")) {
            return memberConsumeStr.substring(0, memberConsumeStr.length() - 2);
        }
        return memberConsumeStr;
    }


    /**
     * Builds lines for the voucher, points and prepaid balances, each only when non-zero and each
     * followed by CRLF. It returns an empty string when all three are zero.
     */
    private String getMemberLeftStr(int paperSize, MemberMoneyForPrint memberMoneyForPrint, int pdtype) {
        String memberLeftStr = "";
        if (memberMoneyForPrint.getCashOp() != 0) {
            memberLeftStr += pdtype == 2 ? PrintUtils.getZHLineStr("代金券余额", String.format("%.2f", memberMoneyForPrint.getCashOp()), paperSize)
                    : PrintUtils.getLineStr("代金券余额", String.format("%.2f", memberMoneyForPrint.getCashOp()), paperSize);
            memberLeftStr += "\r\n";
        }
        if (memberMoneyForPrint.getCoinOp() != 0) {
            memberLeftStr += pdtype == 2 ? PrintUtils.getZHLineStr("剩余积分", String.format("%.2f", memberMoneyForPrint.getCoinOp()), paperSize)
                    : PrintUtils.getLineStr("剩余积分", String.format("%.2f", memberMoneyForPrint.getCoinOp()), paperSize);
            memberLeftStr += "\r\n";
        }
        if (memberMoneyForPrint.getStoreOp() != 0) {
            memberLeftStr += pdtype == 2 ? PrintUtils.getZHLineStr("预存余额", String.format("%.2f", memberMoneyForPrint.getStoreOp()), paperSize)
                    : PrintUtils.getLineStr("预存余额", String.format("%.2f", memberMoneyForPrint.getStoreOp()), paperSize);
            memberLeftStr += "\r\n";
        }
        return memberLeftStr;
    }
}
