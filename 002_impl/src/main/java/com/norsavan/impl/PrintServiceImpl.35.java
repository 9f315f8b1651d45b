package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.PrintMemberShipLevelChgBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Override
    public String printMemberShipLevelChg(PrintMemberShipLevelChgBean mslcb) throws JsonProcessingException {
        logger.info("多语言打印=====================会员卡升级打印");

        Userinfo userinfo = this.userinfoDao.getByEpno(mslcb.getChguserno());
        // These are line widths in columns: 40 for the standard layout and 32 for 58 paper. Every
        // text block is built once for each width, so the loop only chooses between finished
        // strings.
        int size = 40;
        int size58 = 32;
        String blankStr = "";
        String memberInfoStr = "";
        String otherConsumeStr = "";
        String preferentialStr = "";

        String memberInfoStr58 = "";
        String otherConsumeStr58 = "";
        String preferentialStr58 = "";

        // Shop name, phone and address come from the first organization row. An empty result makes
        // get(0) throw IndexOutOfBoundsException before any task is created.
        Organizations organizations = (Organizations) this.organizationsDao.getAll().get(0);

        memberInfoStr = memberInfoStr + "会员卡号";
        // Padding is sized from the label and the value together against the line width, so a
        // longer value gets less padding.
        blankStr = ComputeUtil.getBlank("会员卡号" + mslcb.getMemberno(), size);
        memberInfoStr = memberInfoStr + blankStr;
        memberInfoStr = memberInfoStr + mslcb.getMemberno();
        memberInfoStr = memberInfoStr + "\r\n";
        memberInfoStr = memberInfoStr + "会员姓名";
        blankStr = ComputeUtil.getBlank("会员姓名" + mslcb.getMembername(), size);
        memberInfoStr = memberInfoStr + blankStr;
        memberInfoStr = memberInfoStr + mslcb.getMembername();
        memberInfoStr = memberInfoStr + "\r\n";
        memberInfoStr = memberInfoStr + "会员等级";
        blankStr = ComputeUtil.getBlank("会员等级" + mslcb.getMbgnamenew(), size);
        memberInfoStr = memberInfoStr + blankStr;
        memberInfoStr = memberInfoStr + mslcb.getMbgnamenew();

        memberInfoStr58 = memberInfoStr58 + "会员卡号";
        blankStr = ComputeUtil.getBlank("会员卡号" + mslcb.getMemberno(), size58);
        memberInfoStr58 = memberInfoStr58 + blankStr;
        memberInfoStr58 = memberInfoStr58 + mslcb.getMemberno();
        memberInfoStr58 = memberInfoStr58 + "\r\n";

        memberInfoStr58 = memberInfoStr58 + "会员姓名";
        blankStr = ComputeUtil.getBlank("会员姓名" + mslcb.getMembername(), size58);
        memberInfoStr58 = memberInfoStr58 + blankStr;
        memberInfoStr58 = memberInfoStr58 + mslcb.getMembername();

        memberInfoStr58 = memberInfoStr58 + "\r\n";
        memberInfoStr58 = memberInfoStr58 + "会员等级";
        blankStr = ComputeUtil.getBlank("会员等级" + mslcb.getMbgnamenew(), size58);
        memberInfoStr58 = memberInfoStr58 + blankStr;
        memberInfoStr58 = memberInfoStr58 + mslcb.getMbgnamenew();

        otherConsumeStr = otherConsumeStr + "收款金额";
        blankStr = ComputeUtil.getBlank("收款金额" + String.format("%.2f", mslcb.getChgamount()), size);
        otherConsumeStr = otherConsumeStr + blankStr;
        otherConsumeStr = otherConsumeStr + String.format("%.2f", mslcb.getChgamount());
        otherConsumeStr = otherConsumeStr + "\r\n";

        otherConsumeStr58 = otherConsumeStr58 + "收款金额";
        blankStr = ComputeUtil.getBlank("收款金额" + String.format("%.2f", mslcb.getChgamount()), size58);
        otherConsumeStr58 = otherConsumeStr58 + blankStr;
        otherConsumeStr58 = otherConsumeStr58 + String.format("%.2f", mslcb.getChgamount());
        otherConsumeStr58 = otherConsumeStr58 + "\r\n";

        // The last line of each block carries no trailing CRLF. The member block never appends
        // one, and the other blocks strip theirs here.
        if (otherConsumeStr.toString().endsWith("\r\n")) {
            otherConsumeStr = otherConsumeStr.substring(0, otherConsumeStr.length() - 2);
        }

        if (otherConsumeStr58.toString().endsWith("\r\n")) {
            otherConsumeStr58 = otherConsumeStr58.substring(0, otherConsumeStr58.length() - 2);
        }

        // A zero balance is written as the literal 0.00 instead of going through the format call.
        if (mslcb.getCoinop() != 0) {
            preferentialStr = preferentialStr + "积分余额";
            blankStr = ComputeUtil.getBlank("积分余额" + String.format("%.2f", mslcb.getCoinop()), size);
            preferentialStr = preferentialStr + blankStr;
            preferentialStr = preferentialStr + String.format("%.2f", mslcb.getCoinop());
            preferentialStr = preferentialStr + "\r\n";


            preferentialStr58 = preferentialStr58 + "积分余额";
            blankStr = ComputeUtil.getBlank("积分余额" + String.format("%.2f", mslcb.getCoinop()), size58);
            preferentialStr58 = preferentialStr58 + blankStr;
            preferentialStr58 = preferentialStr58 + String.format("%.2f", mslcb.getCoinop());
            preferentialStr58 = preferentialStr58 + "\r\n";

        } else {
            preferentialStr = preferentialStr + "积分余额";
            blankStr = ComputeUtil.getBlank("积分余额" + "0.00", size);
            preferentialStr = preferentialStr + blankStr;
            preferentialStr = preferentialStr + "0.00";
            preferentialStr = preferentialStr + "\r\n";


            preferentialStr58 = preferentialStr58 + "积分余额";
            blankStr = ComputeUtil.getBlank("积分余额" + "0.00", size58);
            preferentialStr58 = preferentialStr58 + blankStr;
            preferentialStr58 = preferentialStr58 + "0.00";
            preferentialStr58 = preferentialStr58 + "\r\n";
        }

        if (mslcb.getStoreop() != 0) {
            preferentialStr = preferentialStr + "预存余额";
            blankStr = ComputeUtil.getBlank("预存余额" + String.format("%.2f", mslcb.getStoreop()), size);
            preferentialStr = preferentialStr + blankStr;
            preferentialStr = preferentialStr + String.format("%.2f", mslcb.getStoreop());
            preferentialStr = preferentialStr + "\r\n";

            preferentialStr58 = preferentialStr58 + "预存余额";
            blankStr = ComputeUtil.getBlank("预存余额" + String.format("%.2f", mslcb.getStoreop()), size58);
            preferentialStr58 = preferentialStr58 + blankStr;
            preferentialStr58 = preferentialStr58 + String.format("%.2f", mslcb.getStoreop());
            preferentialStr58 = preferentialStr58 + "\r\n";

        } else {
            preferentialStr = preferentialStr + "预存余额";
            blankStr = ComputeUtil.getBlank("预存余额" + "0.00", size);
            preferentialStr = preferentialStr + blankStr;
            preferentialStr = preferentialStr + "0.00";
            preferentialStr = preferentialStr + "\r\n";


            preferentialStr58 = preferentialStr58 + "预存余额";
            blankStr = ComputeUtil.getBlank("预存余额" + "0.00", size58);
            preferentialStr58 = preferentialStr58 + blankStr;
            preferentialStr58 = preferentialStr58 + "0.00";
            preferentialStr58 = preferentialStr58 + "\r\n";
        }

        if (preferentialStr.toString().endsWith("\r\n")) {
            preferentialStr = preferentialStr.substring(0, preferentialStr.length() - 2);
        }

        if (preferentialStr58.toString().endsWith("\r\n")) {
            preferentialStr58 = preferentialStr58.substring(0, preferentialStr58.length() - 2);
        }


        Printerinfo printerinfo = new Printerinfo();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pitguid", "1");
        map.put("pibguid", "18");
        map.put("pibguid58", "58");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = this.printerdevicetypebillDao.getByPitWithPib(map);
        // A single Printerinfo instance is reused for every matching printer. Each pass overwrites
        // all of its fields before the insert, and taskgroup gets a fresh UUID each time.
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = this.printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), mslcb.getComputerip());
            // A print task is created only for a device found by this bill's pdguid and the
            // request's computer IP, and only if its localorremoteflag is 1. If no device matches,
            // nothing is inserted.
            if (printerdevice != null && (printerdevice.getLocalorremoteflag() == 1)) {
                printerinfo.setPdguid(printerdevice.getPdguid());
                // A missing or empty backup device id is stored as the all-zero GUID, never as
                // null or empty.
                printerinfo.setBypdguid((printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("")) ? printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());

                HeadData headData = new HeadData();
                headData.setGuid("");
                headData.setBlname("");
                headData.setTableno("");
                headData.setTablename("");
                headData.setTime(sp.format(new Date()));
                headData.setTaskname(printerdevicetypebill.getPitaliasname());

                // The null check comes first because comparing a null wrapper with 0 would unbox
                // it and throw. Chgtype 0 marks the upgrade as free in the slip title.
                if (mslcb.getChgtype() != null && (mslcb.getChgtype() == 0)) {
                    headData.setPostagename("会员卡升级单（免费）");
                } else {
                    headData.setPostagename("会员卡升级单");
                }


                headData.setTargettableno("");
                headData.setTargettablename("");
                // The operator number and name come from the user looked up by chguserno. They
                // fill both the ep and the useep fields.
                headData.setEpno(userinfo.getEpno());
                headData.setEpname(userinfo.getEpname());
                headData.setBillno("");
                headData.setMoneyepno("");
                headData.setMoneyepname("");
                headData.setUseepno(userinfo.getEpno());
                headData.setUseepname(userinfo.getEpname());

                //如果是58打印机
                if (printerdevice.getPapertype() == 58) {
                    headData.setMemberinfo(memberInfoStr58);
                    headData.setOtherconsume(otherConsumeStr58);
                    headData.setPreferential(preferentialStr58);
                }
                else {
                    headData.setMemberinfo(memberInfoStr);
                    headData.setOtherconsume(otherConsumeStr);
                    headData.setPreferential(preferentialStr);
                }
                headData.setPayinfo("");

                headData.setHotelname(organizations.getOgnname());
                headData.setHoteltel(organizations.getOgntel());
                headData.setHoteladdress(organizations.getOgnadd());

                headData.setCloseshiftinfo("");
                headData.setPicdata(1);

                ObjectMapper mapper = new ObjectMapper();
                // A serialization failure propagates as JsonProcessingException. Rows already
                // inserted for earlier printers stay in place.
                String headDataStr = mapper.writeValueAsString(headData);
                printerinfo.setHeaddata(headDataStr);

                printerinfo.setDishesdata("");
                this.printerinfoDao.insert(printerinfo);
            }
        }
        // This always returns null. The only result is the inserted Printerinfo rows.
        return null;
    }


}
