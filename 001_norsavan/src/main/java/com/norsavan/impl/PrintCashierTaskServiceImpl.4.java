package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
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
import com.norsavan.service.PrintCashierTaskService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private BusinesslocDao businesslocDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    /**
     * Builds the dish list for a checkout print. Parents and their children from the pack list go
     * after the regular dishes; returned-dish folding and then merging are applied last, in that
     * order, so merging sees the list after returns are folded.
     */
    public List<Billdetailedlist> getBilldetailedlist(int billid, int billType, int printflag, int mergeFlag, String time, String orderBatch) {
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<Billdetailedlist> packDishes = new ArrayList<>();
        // billType 1 reads the whole bill. Any other value narrows both queries by time and
        // orderBatch.
        if (billType != 1) {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOut(billid, time, orderBatch, 0);
            packDishes = billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, time, orderBatch, 0);
        } else {
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid, 0);
            packDishes = billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid, 0);
        }
        List<Billdetailedlist> packageParents = new ArrayList<>();// 打包父节点
        List<Billdetailedlist> mergedList = new ArrayList<>();
        for (Billdetailedlist billdetailedlist : packDishes) {
            // Only rows with packageflag 1 count as package parents. An empty waiter name falls
            // back to the useep name here, before the children are visited, so children can copy a
            // filled-in name.
            if (billdetailedlist.getPackageflag() == 1) {
                // 系统自增套菜点菜执责人名称
                if (billdetailedlist.getCount() < 0 && "".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                // 点菜执责人给值
                if ("".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                packageParents.add(billdetailedlist);
            }
        }
        // With no parents, the pack list is appended unchanged. Otherwise only parents and the
        // rows whose packageitemid equals a parent's billdetailedid are appended, each child
        // directly after its parent.
        if (packageParents == null || packageParents.size() == 0) {
            billdetailedlists.addAll(packDishes);
        } else {
            for (Billdetailedlist model : packageParents) {
                mergedList.add(model);
                for (Billdetailedlist billdetailedlist : packDishes) {
                    if (billdetailedlist.getPackageitemid() == model.getBilldetailedid()) {
                        // 点菜执责人给值
                        if ("".equals(billdetailedlist.getWaiterepname())) {
                            // A child with no waiter name takes the parent's name, which was
                            // already filled in above.
                            billdetailedlist.setWaiterepname(model.getWaiterepname());
                        }
                        mergedList.add(billdetailedlist);
                    }
                }
            }
            billdetailedlists.addAll(mergedList);
        }
        // 将退菜自动合并
        if (printflag == 0) {
            billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
        }
        // 1.合并相同菜式及价格的菜品
        if (mergeFlag == 1) {
            billdetailedlists = billPriceService.mergeDishes(billdetailedlists, 1);
        }
        return billdetailedlists;
    }
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;
    /**
     * 根据条件获取打印模板
     */
    private List<Printerdevicetypebill> getPrinterDeviceTypeBill(int type) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Maps a print type to the template keys. A type with no case (such as 24, or above 26)
        // leaves the map empty, and the DAO is still called with that empty map.
        switch (type) {
            case 1:
                // 客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "1");// 客户联
                map.put("pibguid58", "41");// 客户联
                break;
            case 2:
                // 挂账预结账单客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "21");// 挂账预结客户联
                map.put("pibguid58", "61");// 挂账预结客户联
                break;
            case 3:
                // 挂账预结账单收银联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "22");// 挂账预结收银联
                map.put("pibguid58", "62");// 挂账预结收银联
                break;
            case 4:
                // 挂账预结账单反结账客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "63");// 挂账预结反结账单客户联
                map.put("pibguid58", "63");
                break;
            case 5:
                // 挂账预结反结账单收银联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "24");// 挂账预结反结账单收银联
                map.put("pibguid58", "64");// 挂账预结反结账单收银联
                break;
            case 6:
                // 收银联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "3");// 收银联
                map.put("pibguid58", "43");// 收银联
                break;
            case 7:
                // 反结账单客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "4");// 反结账客户联
                map.put("pibguid58", "44");// 反结账客户联
                break;
            case 8:
                // 反结账单收银联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "5");// 反结账收银联
                map.put("pibguid58", "45");// 反结账收银联
                break;
            case 9:
                // 补印结账单
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "6");// 补印结账单
                map.put("pibguid58", "46");// 补印结账单
                break;
            case 10:
                // 预结账单客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "2");// 预结账单
                map.put("pibguid58", "42");// 预结账单
                break;
            case 11:
                // 预结账反结账单客户联
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "19");// 预结账反结账客户联
                map.put("pibguid58", "59");// 预结账反结账客户联
                break;
            case 12:
                // 预结账反结账单收银账
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "18");// 预结账反结账收银联
                map.put("pibguid58", "58");// 预结账反结账收银联
                break;
            case 13:
                // 补印预结账单
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "17");// 补印预结账
                map.put("pibguid58", "57");// 补印预结账
                break;
            case 14:
                // 叫起厨房打印预结账单
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "11");// 预结账单厨房打印
                map.put("pibguid58", "51");// 预结账单厨房打印
                break;
            case 15:
                // 重打票据
                map.put("pitguid", "2");// 叫起出品联
                map.put("pibguid", "8");// 重打票据
                map.put("pibguid58", "48");// 重打票据
                break;
            case 16:
                // 反结账重打单据
                map.put("pitguid", "2");// 叫起出品联
                map.put("pibguid", "7");// 反结账重打单据
                map.put("pibguid58", "47");// 反结账重打单据
                break;
            case 17:
                // 预结账反结账单据重打
                map.put("pitguid", "2");// 叫起出品联
                map.put("pibguid", "10");// 预结账反结账重打单据
                map.put("pibguid58", "50");// 预结账反结账重打单据
                break;
            case 18:
                // 预结账单据重打
                map.put("pitguid", "2");// 叫起出品联
                map.put("pibguid", "9");// 预结账重打单据
                map.put("pibguid58", "49");// 预结账重打单据
                break;
            case 19:
                // 桌位转台
                map.put("pitguid", "3");
                map.put("pibguid", "13");// 桌位转台
                map.put("pibguid58", "53");// 桌位转台
                break;
            case 20:
                // 打印菜品转台
                map.put("pitguid", "4");
                map.put("pibguid", "12");// 打印菜品转台
                map.put("pibguid58", "52");// 打印菜品转台
                break;
            case 21:
                // 结账单厨房打印客户联
                map.put("pitguid", "5");// 结账单厨房打印
                map.put("pibguid", "14");// 结账单厨房打印客户联
                map.put("pibguid58", "54");// 结账单厨房打印客户联
                break;
            case 22:
                // 预结账单厨房打印客户联
                map.put("pitguid", "5");// 结账单厨房打印
                map.put("pibguid", "15");// 预结账单厨房打印客户联
                map.put("pibguid58", "55");// 预结账单厨房打印客户联
                break;
            case 23:
                // 预结账反结账单厨房打印客户联
                map.put("pitguid", "5");// 结账单厨房打印
                map.put("pibguid", "16");// 预结账反结账单厨房打印客户联
                map.put("pibguid58", "56");// 预结账反结账单厨房打印客户
                break;
            case 25:
                // 自助码发票
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "25");// 自助码发票
                map.put("pibguid58", "65");// 自助码发票
                break;
            case 26:
                // 自助码订单
                map.put("pitguid", "1");// 结账单
                map.put("pibguid", "26");
                map.put("pibguid58", "66");
                break;
        }
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        return printerdevicetypebills;
    }
    /**
     * Builds the receipt header and returns it as JSON. It expects at least one organizations row,
     * a businessloc for table.getBlid(), and a user for billlist.getUseepid(). Otherwise get(0) or
     * the later getters throw.
     */
    private String getHeadData(Table table, Printerdevicetypebill printerdevicetypebill, Printerdevice printerdeivce,
                               Billlist billlist, List<Billdetailedlist> billdetailedlists, Map<String, Object> priceMap, Userinfo userinfo, int type,
                               int billType, int isnocashboxflag, String qrCode, int paperType) {
        List<Organizations> organizations = new ArrayList<Organizations>();
        organizations = organizationsDao.getAll();
        Userinfo useep = new Userinfo();
        useep = userinfoDao.get(billlist.getUseepid());
        Userinfo payUser = new Userinfo();
        payUser = userinfoDao.get(billlist.getPayuserid());
        // SimpleDateFormat is not thread-safe, so each call creates its own instance instead of
        // sharing one.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 时间格式
        HeadData headData = new HeadData();
        Businessloc businessloc = new Businessloc();
        businessloc = businesslocDao.get(table.getBlid());
        headData.setGuid(businessloc.getGuid());
        headData.setBlname(businessloc.getBlname());
        headData.setTableno(table.getTableno());
        headData.setTablename(table.getTablename());
        // 补印取账单上的时间, 否则为当前时间
        if (billType != 0) {
            if (type == 1) {
                headData.setTime(sp.format(billlist.getRecovetime()));
            } else {
                headData.setTime(sp.format(billlist.getPaytime()));
            }
        } else {
            headData.setTime(sp.format(new Date()));
        }
        headData.setMember(billlist.getMember());// 会员卡号
        headData.setTaskname(printerdevicetypebill.getPitaliasname());
        headData.setPostagename(printerdevicetypebill.getPibaliasname());
        // Actual income is the sum of four bill amounts. For example, consume 100, noconsume 0,
        // tea 5 and service 10 give 115.
        headData.setBusinessfactualincome(String.valueOf(billlist.getConsume() + billlist.getNoconsume() + billlist.getTeaamount() + billlist.getServiceamount()));// 营业实收收入
        headData.setTargettableno("");
        headData.setTargettablename("");
        if (type == 1) {
            headData.setCountnum(billlist.getPrintedlines());
            headData.setTablecode(table.getTablecode());
            if (table.getTablecode() != null && !table.getTablecode().equals("")) {
                headData.setDiningtime("自助结账二维码");
                headData.setSaulpaytext("自助结账请扫码，可以使用支付宝或微信扫码支付，专享线上优惠，支持使用会员消费+微信支付/支付宝支付结账");
            }
            // 2.计算会员优惠
            Map<String, Double> map = billPriceService.getMemberPrice(billdetailedlists, 0);
            // Unboxing fails if getMemberPrice returns no "pricediff" entry.
            double x = map.get("pricediff");
            // The tip is shown only if the bill does not already use member pricing, dstype is not
            // 3, and the difference is non-zero. A difference of 12.5 prints as "12.50".
            if (billlist.getMemberpriceflag() != 1 && billlist.getDstype() != 3 && x != 0) {
                headData.setZdremark("温馨提示：办理会员卡可享受会员价优惠" + String.format("%.2f", x) + "元!");
            }
        } else {
            // For types other than 1, the count is paylines rather than printedlines. The remark
            // gets its prefix only when the bill remark is non-empty.
            headData.setCountnum(billlist.getPaylines());
            headData.setPrintlines(billlist.getPrintedlines());// 打印次数
            headData.setZdremark((billlist.getBillremark() != null && !billlist.getBillremark().equals("")) ? "备注:" + billlist.getBillremark() : "");// 备注
            if (billType == 0) {
                // The cash box flag is set only on first prints (billType 0).
                headData.setIsnocashboxflag(isnocashboxflag);// 是否没有钱箱可用
            }
            headData.setCloseshiftinfo(qrCode);
            // The invoice texts are added only when a QR code is given. The code itself travels in
            // the closeshiftinfo field.
            if (qrCode != null && !qrCode.equals("")) {
                headData.setInvoicetext(
                        "开具发票请扫码（部分支付方式支付的金额不可开发票）根据相关税法规定电子发票与纸质发票具有同等的法律效利，电子发票的开票日期同网上申请电子发票的日期，如您需要当日的电子发票，请务必在消费当日扫码申请电子发票。电子发票二维码当月有效，扫码时请保持小票平整");
                headData.setInvoicetextmini("电子发票二维码");// 电子发票二维码小字
            }
        }
        if (billType != 0) {
            // The reprint marker is carried in the targettableno field, replacing the empty value
            // set earlier.
            headData.setTargettableno("(补印)");// 操作方式
        }
        // More than one payment line marks a re-settled bill. The marker is carried in moneyepno.
        if (billlist.getPaylines() > 1) {
            headData.setMoneyepno("(反结)");
        } else {
            headData.setMoneyepno("");
        }
        // If no pay user is found, the operator passed in is printed instead.
        headData.setEpno(payUser == null ? userinfo.getEpno() : payUser.getEpno());
        headData.setEpname(payUser == null ? userinfo.getEpname() : payUser.getEpname());
        headData.setBillno(billlist.getBillno());// 结账单号
        // moneyepname carries the formatted bill datetime, not a name.
        headData.setMoneyepname(sp.format(billlist.getDatetime()));
        headData.setUseepno(useep.getEpno());// 主服人员编号
        headData.setUseepname(useep.getEpname());// 主服人员名称
        // Only paper widths 58 and 80 fill the member, other-consume, discount and payment
        // sections. Any other width leaves them unset.
        if (paperType == 58) {
            headData.setMemberinfo((String) priceMap.get("memberInfo58") == null ? "" : (String) priceMap.get("memberInfo58"));// 会员卡信息
            headData.setOtherconsume((String) priceMap.get("otherconsume58"));
            headData.setPreferential((String) priceMap.get("preferential58"));
            headData.setPayinfo((String) priceMap.get("payinfo58"));
        } else if (paperType == 80) {
            headData.setMemberinfo((String) priceMap.get("memberInfo") == null ? "" : (String) priceMap.get("memberInfo"));// 会员卡信息
            headData.setOtherconsume((String) priceMap.get("otherconsume"));
            headData.setPreferential((String) priceMap.get("preferential"));
            headData.setPayinfo((String) priceMap.get("payinfo"));
        }
        headData.setReceivableprice(String.valueOf(billlist.getTotalconsume()));// 应收总额

        // Restaurant name, phone and address come from the first organizations row, with null
        // shown as "".
        headData.setHotelname(organizations.get(0).getOgnname() == null ? "" : organizations.get(0).getOgnname()); // 餐厅名称
        headData.setHoteltel(organizations.get(0).getOgntel() == null ? "" : organizations.get(0).getOgntel()); // 餐厅电话
        headData.setHoteladdress(organizations.get(0).getOgnadd() == null ? "" : organizations.get(0).getOgnadd()); // 餐厅地址
        headData.setPicdata(1);
        headData.setCategoryremark("");
        // The pre-checkout code is copied only when priceMap contains it.
        if (priceMap.get("checkoutorprecode") != null)
            headData.setCheckoutorprecode(priceMap.get("checkoutorprecode").toString());
        // 转换成json字段串
        ObjectMapper mapper = new ObjectMapper();
        try {
            // If serialization fails, the exception is dropped and the caller receives an empty
            // string.
            return mapper.writeValueAsString(headData);
        } catch (JsonProcessingException e) {
        }
        return "";
    }
}
