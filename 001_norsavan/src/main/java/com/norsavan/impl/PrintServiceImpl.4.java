package com.norsavan.impl;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.MemberprinterinfoDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Memberprinterinfo;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.PrintService;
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

@Service
public class PrintServiceImpl implements PrintService {

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;
    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private MemberprinterinfoDao memberprinterinfoDao;

    /**
     * 打开钱箱
     */
    @Override
    public void openCashBoxPrint(String computerIp) {
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = getPrinterDeviceTypeBill(25);
        // Devices not matching this computer's IP are skipped below. Each remaining one gets a
        // record with empty head and dishes data.
        if (printerdevicetypebills == null) return;
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);
            if (printerdevice == null) continue;
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            // A null or empty backup device id is stored as the all-zero GUID string, so the
            // column is never null or empty.
            printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            // Each record gets a new random task group, so every insert is its own group.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata("");
            printerinfo.setDishesdata("");
            printerinfoDao.insert(printerinfo);
        }
    }

    @Override
    public List<Billdetailedlist> getBilldetailedlist(int billid, int billType, int printflag, int mergeFlag, String time, String orderBatch) {
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();
        // For billType 1 the rows come from the bill tables and time and orderBatch are ignored.
        // Otherwise they filter the query.
        if (billType != 1) {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOut(billid, time, orderBatch, 0);
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, time, orderBatch, 0);
        } else {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid, 0);
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid, 0);
        }
        List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
        for (Billdetailedlist billdetailedlist : billdetailedlists1) {
            // Rows with packageflag 1 are treated as package headers. An empty waiter name falls
            // back to the user's name, but a null name is left as is.
            if (billdetailedlist.getPackageflag() == 1) {
                if (billdetailedlist.getCount() < 0 && "".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                if ("".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                billdetailedlists2.add(billdetailedlist);
            }
        }
        // With no headers, all package rows are appended as read.
        if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
            billdetailedlists.addAll(billdetailedlists1);
        } else {
            // With headers, each header is followed by the rows whose packageitemid equals its
            // billdetailedid. Package rows matching no header are not appended.
            for (Billdetailedlist m : billdetailedlists2) {
                billdetailedlists3.add(m);
                for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                    if (billdetailedlist.getPackageitemid() == m.getBilldetailedid()) {
                        // A child with an empty waiter name takes the header's name, which was
                        // already filled in above.
                        if ("".equals(billdetailedlist.getWaiterepname())) {
                            billdetailedlist.setWaiterepname(m.getWaiterepname());
                        }
                        billdetailedlists3.add(billdetailedlist);
                    }
                }
            }
            billdetailedlists.addAll(billdetailedlists3);
        }
        //是否剔除退菜菜品
        if (printflag == 0) {
            billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
        }
        //是否合并菜品
        if (mergeFlag == 1) {
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists, 1);
        }
        return billdetailedlists;
    }

    /**
     * Writes one pending print record per matching device and returns the POS ticket text.
     */
    private String setBillPrinterInfo(List<Printerdevicetypebill> printerDevices, Billlist billlist, List<Billdetailedlist> billdetailedlists, Userinfo userinfo, Table table, Map<String, Object> priceMap, String computerip, int type, int billType, int isnocashboxflag, List<String> qrCodes, int isbuyin) {
        String dishesData = "";
        List<Billdetailedlist> billdetailedlistList = billdetailedlists;
        //剔除退菜菜品
        billdetailedlistList = billPriceService.getDishesAfterBack(billdetailedlistList);
        //合并菜品
        billdetailedlistList = billPriceService.mergeDishes(billdetailedlistList, 0);
        //pos小票
        String posdishesData = getPosDishesDate(billlist, billdetailedlistList, table, 1, billType, 1, 58);
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        if (computerip != null && computerip.equals("dcb")) {
            Map<String, Object> m = new HashMap<>();
            m.put("tableno", table.getTableno());
            // type 1 and any other type query different prebill location keys.
            if (type == 1) {
                m.put("pibguid", "3");
                m.put("pibguid58", "43");
            } else {
                m.put("pibguid", "4");
                m.put("pibguid58", "44");
            }

            list = ognbasestationprebilllocDao.getByTableno(m);
        }
        for (Printerdevicetypebill printerdevicetypebill : printerDevices) {
            Printerdevice printerdevice = new Printerdevice();
            if (computerip != null && computerip.equals("dcb")) {
                // In the dcb case a device is kept only if its pdguid appears among the table's
                // prebill locations, and it is then looked up by guid alone, without the IP.
                if (!list.stream().map(i -> i.getPdguid()).collect(Collectors.toList()).contains(printerdevicetypebill.getPdguid())) {
                    continue;
                }
                printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
                if (printerdevice == null) continue;
            } else {
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                // Otherwise the device must match this IP, and devices with local/remote flag 0
                // are skipped.
                if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0)
                    continue;
            }
            // Rows are read again per device with refunded dishes kept and no merging, so each
            // device's own printbackdishes setting below starts from the same unfiltered rows. The
            // billdetailedlists parameter is replaced here.
            billdetailedlists = getBilldetailedlist(billlist.getBillid(), billType, 1, 0, null, null);
            String headData = getHeadData(table, printerdevicetypebill, printerdevice, billlist, billdetailedlists, priceMap, userinfo, type, billType, isnocashboxflag, qrCodes, printerdevice.getPapertype());
            getdishesList(billdetailedlists, table);
            if (printerdevicetypebill.getPrintbackdishes() == 0)
                billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists, printerdevicetypebill.getPrintbackdishes());
            // After merging, rows whose count nets to zero are dropped so they do not print.
            billdetailedlists = billdetailedlists.stream().filter(i -> i.getCount() != 0).collect(Collectors.toList());
            // Uses only the first parameter row. An empty table throws IndexOutOfBoundsException.
            Parametersetting parametersetting = (Parametersetting) parametersettingDao.getAll().get(0);
            // The alternate dishes layout is used only when isprint is 1 and the paper is 80 wide.
            // Every other case uses getDishesDate.
            if (parametersetting.getIsprint() == 1 && printerdevice.getPapertype() == 80) {
                dishesData = getDishesDate2(billlist, billdetailedlists, table, printerdevicetypebill.getPrintbackdishes(), billType, printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype());
            } else {
                dishesData = getDishesDate(billlist, billdetailedlists, table, printerdevicetypebill.getPrintbackdishes(), billType, printerdevicetypebill.getPrintcategorysub(), printerdevice.getPapertype());
            }
            //记录
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevicetypebill.getPdguid());
            printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // For buy-in prints a single copy is forced, ignoring the configured count.
            if (isbuyin == 0) {
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            } else {
                printerinfo.setPrintercount(1);
            }
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            printerinfo.setHeaddata(headData);
            printerinfo.setDishesdata(dishesData);
            printerinfoDao.insert(printerinfo);
            // The anonymous Thread below can only capture effectively final locals, and
            // printerdevice is reassigned, so this copy is what the thread reads.
            Printerdevice finalPrinterdevice = printerdevice;
            // Only when type is not 1 and isbuyin is 1. The thread runs after this method may have
            // returned, so its records can land after the POS ticket text is handed back.
            if (type != 1 && isbuyin == 1) {
                new Thread() {
                    @Override
                    public void run() {
                        List<Memberprinterinfo> memberprinterinfo = memberprinterinfoDao.getBybillid(billlist.getBillid());
                        if (memberprinterinfo != null && memberprinterinfo.size() > 0) {
                            // One Printerinfo is reused for every member row. getPrintinfo
                            // overwrites its fields, including a new taskgroup, before each
                            // insert, while count, sender and device stay as set here.
                            Printerinfo p = new Printerinfo();
                            p.setPrintercount(1);
                            p.setSenderguid(finalPrinterdevice.getComputerip());
                            p.setPdguid(printerdevicetypebill.getPdguid());
                            for (Memberprinterinfo m : memberprinterinfo) {
                                getPrintinfo(m, p);
                                printerinfoDao.insert(p);
                            }
                        }
                    }
                }.start();
            }
        }
        return posdishesData;
    }

    /**
     * Copies a stored member print record onto the target. Sender, device and copy count are left
     * as the caller set them, and a new task group is assigned.
     */
    void getPrintinfo(Memberprinterinfo memberprinterinfo, Printerinfo printerinfo) {
        printerinfo.setInfogroupname(memberprinterinfo.getInfogroupname());
        printerinfo.setPibguid(memberprinterinfo.getPibguid());
        printerinfo.setPitguid(memberprinterinfo.getPitguid());
        printerinfo.setStatus(0);
        printerinfo.setCreatedate(new Date());
        printerinfo.setDishesdata(memberprinterinfo.getDishesdata());
        printerinfo.setHeaddata(memberprinterinfo.getHeaddata());
        printerinfo.setTaskgroup(UUID.randomUUID().toString());
        printerinfo.setCuttype(memberprinterinfo.getCuttype());
        printerinfo.setBypdguid(memberprinterinfo.getBypdguid());
    }

    /**
     * Mutates the rows in place, stamping the table number as source and clearing every remark
     * before the head is printed.
     */
    void getdishesList(List<Billdetailedlist> billdetailedlists, Table table) {
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            billdetailedlist.setSourcetableno(table.getTableno());
            billdetailedlist.setRemark("");
        }
    }

    /**
     * Maps a bill type code to the query keys for printer bills. A code with no case, such as 24,
     * leaves the map empty.
     */
    private List<Printerdevicetypebill> getPrinterDeviceTypeBill(int type) {
        Map<String, Object> map = new HashMap<>();
        switch (type) {
            case 1:
                map.put("pitguid", "1");
                map.put("pibguid", "1");
                map.put("pibguid58", "41");
                break;
            case 2:
                map.put("pitguid", "1");
                map.put("pibguid", "21");
                map.put("pibguid58", "61");
                break;
            case 3:
                map.put("pitguid", "1");
                map.put("pibguid", "22");
                map.put("pibguid58", "62");
                break;
            case 4:
                map.put("pitguid", "1");
                map.put("pibguid", "63");
                map.put("pibguid58", "63");
                break;
            case 5:
                map.put("pitguid", "1");
                map.put("pibguid", "24");
                map.put("pibguid58", "64");
                break;
            case 6:
                map.put("pitguid", "1");
                map.put("pibguid", "3");
                map.put("pibguid58", "43");
                break;
            case 7:
                map.put("pitguid", "1");
                map.put("pibguid", "4");
                map.put("pibguid58", "44");
                break;
            case 8:
                map.put("pitguid", "1");
                map.put("pibguid", "5");
                map.put("pibguid58", "45");
                break;
            case 9:
                map.put("pitguid", "1");
                map.put("pibguid", "6");
                map.put("pibguid58", "46");
                break;
            case 10:
                map.put("pitguid", "1");
                map.put("pibguid", "2");
                map.put("pibguid58", "42");
                break;
            case 11:
                map.put("pitguid", "1");
                map.put("pibguid", "19");
                map.put("pibguid58", "59");
                break;
            case 12:
                map.put("pitguid", "1");
                map.put("pibguid", "18");
                map.put("pibguid58", "58");
                break;
            case 13:
                map.put("pitguid", "1");
                map.put("pibguid", "17");
                map.put("pibguid58", "57");
                break;
            case 14:
                map.put("pitguid", "1");
                map.put("pibguid", "11");
                map.put("pibguid58", "51");
                break;
            case 15:
                map.put("pitguid", "2");
                map.put("pibguid", "8");
                map.put("pibguid58", "48");
                break;
            case 16:
                map.put("pitguid", "2");
                map.put("pibguid", "7");
                map.put("pibguid58", "47");
                break;
            case 17:
                map.put("pitguid", "2");
                map.put("pibguid", "10");
                map.put("pibguid58", "50");
                break;
            case 18:
                map.put("pitguid", "2");
                map.put("pibguid", "9");
                map.put("pibguid58", "49");
                break;
            case 19:
                map.put("pitguid", "3");
                map.put("pibguid", "13");
                map.put("pibguid58", "53");
                break;
            case 20:
                map.put("pitguid", "4");
                map.put("pibguid", "12");
                map.put("pibguid58", "52");
                break;
            case 21:
                map.put("pitguid", "5");
                map.put("pibguid", "14");
                map.put("pibguid58", "54");
                break;
            case 22:
                map.put("pitguid", "5");
                map.put("pibguid", "15");
                map.put("pibguid58", "55");
                break;
            case 23:
                map.put("pitguid", "5");
                map.put("pibguid", "16");
                map.put("pibguid58", "56");
                break;
            case 25:
                //打开钱箱
                map.put("pitguid", "1");
                map.put("pibguid", "25");
                map.put("pibguid58", "65");
                break;
            case 26:
                map.put("pitguid", "1");
                map.put("pibguid", "26");
                map.put("pibguid58", "66");
                break;
        }
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        return printerdevicetypebills;
    }

}
