/*
 * Serves the takeout order list and stores orders and refund requests pushed in batches, skipping
 * any order or refund whose orderid and outorderid pair is already stored. getTakeOutBill loads
 * the current carry-over day's orders and reshapes their item lines for display. It then appends
 * each matching refund's items as negative-count lines and subtracts the refunded amount from the
 * order total. setTakeoutfoodbill serializes batch inserts with a static lock that is released
 * only after the transaction ends, so day numbers and duplicate checks see committed rows. The
 * one-argument update recomputes the pay amount from total, delivery fee and refunds, while
 * updateByOutOrderid and the two-argument update first apply platformBill's address and booking
 * rules when type is 1.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.BacktakeoutfoodbilldetailedDao;
import com.norsavan.dao.EcoSettingDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.TakeoutfoodbilldetailedDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.EcoSetting;
import com.norsavan.model.Organizations;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.service.BillPrintService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.MenuService;
import com.norsavan.service.TakeoutfoodbillService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class TakeoutfoodbillServiceImpl implements TakeoutfoodbillService {
    Logger log = LoggerFactory.getLogger(BilllistService.class);
    SimpleDateFormat yMdSDF = new SimpleDateFormat("yyyy-MM-dd");
    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;
    @Autowired
    private TakeoutfoodbilldetailedDao takeoutfoodbilldetailedDao;
    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;
    @Autowired
    private BacktakeoutfoodbilldetailedDao backtakeoutfoodbilldetailedDao;
    @Autowired
    private OrganizationsDao organizationsDao;

    @Resource(name = "billPrintServiceImpl")
    private BillPrintService billPrintService;

    @Autowired
    private EcoSettingDao ecoSettingDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Autowired
    private MenuService menuService;

    /**
     * Static, so it serializes setTakeoutfoodbill across every instance in the JVM; it is released
     * from a transaction afterCompletion callback rather than at the end of the method.
     */
    private static final ReentrantLock takeoutLock = new ReentrantLock();

    /**
     * Sets the request's paydate to carryOverDateService.getDate(1) before querying. Returns code
     * "0", the list under "list", and the isautoreceive and isonline flags, which are 0 when no
     * eco setting row exists.
     */
    public Map<String, Object> getTakeOutBill(TakeOutFoodReq takeOutFoodReq) {
        Map<String, Object> resultMap = new HashMap<>();
        List<Takeoutfoodbill> list = new ArrayList<>();
        takeOutFoodReq.setPaydate(carryOverDateService.getDate(1));
        list = takeoutfoodbillDao.getTakeOutBill(takeOutFoodReq);
        Organizations organizations = cacheService.getOrganizations();

        for (Takeoutfoodbill takeoutfoodbill : list) {
            // Keeps the first 19 characters, the length of yyyy-MM-dd HH:mm:ss, dropping anything
            // after the seconds; both times must be at least 19 characters long.
            takeoutfoodbill.setCreatetime(takeoutfoodbill.getCreatetime().substring(0, 19));
            takeoutfoodbill.setDiningtime(takeoutfoodbill.getDiningtime().substring(0, 19));
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The order is marked as a booking when Utils.getMinutes returns false for the dining
            // time against now and the organisation's reservation time. This is the same test that
            // sets is_book to 1 when orders are stored.
            takeoutfoodbill.setYudingdan(!Utils.getMinutes(takeoutfoodbill.getDiningtime(), df.format(new Date()), organizations.getReservationtime()));
            // Rebuilt item list in which every later packing-fee line is folded into the first one
            // already added, so only one such line survives per order.
            List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds = new ArrayList<>();
            for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbill.getItems()) {
                boolean continueFlag=false;
                // merge all packing-fee lines into one
                if("餐盒费".equals(takeoutfoodbilldetailed.getItemname())){
                    // Adds price and pricea into the earlier packing-fee line; e.g. lines of 1.0
                    // and 2.0 become one line of 3.0, and continueFlag drops the second.
                    for(Takeoutfoodbilldetailed existingDetailed : takeoutfoodbilldetaileds){
                        if(takeoutfoodbilldetailed.getItemname().equals(existingDetailed.getItemname())){
                            existingDetailed.setPrice(ComputeUtil.add(existingDetailed.getPrice(),takeoutfoodbilldetailed.getPrice()));
                            existingDetailed.setPricea(ComputeUtil.add(existingDetailed.getPricea(),takeoutfoodbilldetailed.getPricea()));
                            continueFlag=true;
                        }
                    }
                }
                if(continueFlag){
                    continue;
                }

                // The "常规" property is blanked so that it is not appended to the display name.
                if ("常规".equals(takeoutfoodbilldetailed.getProperties())) {
                    takeoutfoodbilldetailed.setProperties("");
                }

                if (!StringUtils.isEmpty(takeoutfoodbilldetailed.getProperties())) {
                    // The display name becomes name/properties; e.g. a property "large" on "Rice"
                    // gives "Rice/large".
                    takeoutfoodbilldetailed.setItemname(takeoutfoodbilldetailed.getItemname() + "/" + takeoutfoodbilldetailed.getProperties());
                }

                // Free dishes (freedish == 1) get the (赠) prefix, which is applied after the
                // property suffix has been added.
                takeoutfoodbilldetailed.setItemname(takeoutfoodbilldetailed.getFreedish() == 1 ? "(赠)" + takeoutfoodbilldetailed.getItemname() : takeoutfoodbilldetailed.getItemname());

                takeoutfoodbilldetaileds.add(takeoutfoodbilldetailed);
            }
            takeoutfoodbill.setItems(takeoutfoodbilldetaileds);
        }

        // Every stored refund bill is loaded and matched against the listed orders by outorderid,
        // so refunds of orders outside this list are ignored.
        List<Backtakeoutfoodbill> backtakeoutfoodbillList = backtakeoutfoodbillDao.getAllBacktakeOutBill();
        for (Backtakeoutfoodbill backtakeoutfoodbill : backtakeoutfoodbillList) {
            for (Takeoutfoodbill takeoutfoodbill : list) {
                if (backtakeoutfoodbill.getOutorderid().equals(takeoutfoodbill.getOutorderid())) {
                    double price = 0;
                    // Each refunded item becomes a display line with a negated count at its
                    // original price, while the deducted sum uses refundprice times partcount;
                    // e.g. 2 items refunded at 5.0 add a line with count -2 and cut the total by
                    // 10.0.
                    for (Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbill.getPartItem()) {
                        Takeoutfoodbilldetailed takeoutfoodbilldetailedtemp = new Takeoutfoodbilldetailed();
                        takeoutfoodbilldetailedtemp.setOutorderid(backtakeoutfoodbilldetailed.getOutorderid());
                        takeoutfoodbilldetailedtemp.setOrderid(backtakeoutfoodbilldetailed.getOrderid());

                        if ("常规".equals(backtakeoutfoodbilldetailed.getProperties())) {
                            backtakeoutfoodbilldetailed.setProperties("");
                        }

                        if (!StringUtils.isEmpty(backtakeoutfoodbilldetailed.getProperties())) {
                            // Renames the refund detail object itself, so the loaded refund bill
                            // ends up carrying the display name.
                            backtakeoutfoodbilldetailed.setItemname(backtakeoutfoodbilldetailed.getItemname() + "/" + backtakeoutfoodbilldetailed.getProperties());
                        }

                        takeoutfoodbilldetailedtemp.setItemname(backtakeoutfoodbilldetailed.getItemname());
                        takeoutfoodbilldetailedtemp.setItemcount(-backtakeoutfoodbilldetailed.getPartcount());
                        takeoutfoodbilldetailedtemp.setPrice(backtakeoutfoodbilldetailed.getOriginalprice());
                        takeoutfoodbilldetailedtemp.setDishsno(backtakeoutfoodbilldetailed.getDishsno());
                        takeoutfoodbilldetailedtemp.setProperties(backtakeoutfoodbilldetailed.getProperties());
                        takeoutfoodbill.getItems().add(takeoutfoodbilldetailedtemp);
                        price += ComputeUtil.mul(backtakeoutfoodbilldetailed.getRefundprice(),backtakeoutfoodbilldetailed.getPartcount());
                    }
                    // Each matching refund bill reduces the total once, so an order with two
                    // refund bills loses both amounts.
                    takeoutfoodbill.setTotal(takeoutfoodbill.getTotal() - price);
                }
            }
        }
        resultMap.put("code", "0");
        // The message map keys a message identifier to its format arguments, or to null when there
        // are none; every result map in this class uses this shape.
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        EcoSetting ecoSetting = ecoSettingDao.getEcoSetting();
        resultMap.put("isautoreceive", ecoSetting != null ? ecoSetting.getIsautoreceive() : 0);
        resultMap.put("isonline", ecoSetting != null ? ecoSetting.getIsonline() : 0);

        resultMap.put("list", list);
        return resultMap;
    }

    /**
     * Inserts each new order and then its item lines, all within one transaction. Orders already
     * stored under the same orderid and outorderid are skipped along with their items.
     */
    @Override
    @Transactional
    public Map<String, Object> setTakeoutfoodbill(List<Takeoutfoodbill> takeoutfoodbills) {
        // Held until the transaction (the caller's, if it has one) completes, so the next batch
        // reads the orders and day numbers this one wrote.
        takeoutLock.lock();
        // afterCompletion runs after both commit and rollback, so the lock is released in either
        // case; registering it requires the active transaction synchronization that @Transactional
        // provides.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCompletion(int status) {
                takeoutLock.unlock();
            }
        });
        Map<String, Object> resultMap = new HashMap<>();

        for (Takeoutfoodbill takeoutfoodbill : takeoutfoodbills) {
            // A count above zero means the order is already stored, e.g. from an earlier push of
            // the same batch.
            int count = takeoutfoodbillDao.getByOrderid(takeoutfoodbill.getOrderid(), takeoutfoodbill.getOutorderid());
            if (count > 0) {
                continue;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Takes the first organisation row; an empty table makes get(0) throw.
            Organizations organizations = organizationsDao.getAll().get(0);
            int ognid = organizations.getOgnid();
            // The day number comes from selectMaxDaytofbid and is read while takeoutLock is held,
            // so a concurrent batch cannot read it before this batch commits.
            int daytofbid = takeoutfoodbillDao.selectMaxDaytofbid();
            takeoutfoodbill.setDaytofbid(daytofbid);
            takeoutfoodbill.setOgnid(ognid);
            if (takeoutfoodbill.getAddress() != null) {
                // Addresses of 200 or more characters are cut to their first 199 characters.
                takeoutfoodbill.setAddress(takeoutfoodbill.getAddress().length() >= 200 ? takeoutfoodbill.getAddress().substring(0, 199) : takeoutfoodbill.getAddress());
            }
            try {
                // dining time less than 5 minutes after creation is pushed back by 40 minutes
                if (sdf.parse(takeoutfoodbill.getDiningtime()).getTime() - sdf.parse(takeoutfoodbill.getCreatetime()).getTime() < 5 * 60 * 1000) {
                    // E.g. an order created at 12:00:00 with dining time 12:03:00 is three minutes
                    // apart, so its dining time becomes 12:43:00.
                    takeoutfoodbill.setDiningtime(sdf.format(sdf.parse(takeoutfoodbill.getDiningtime()).getTime() + 40 * 60 * 1000));
                }
            } catch (Exception e) {

            }
            // is_book is 1 when Utils.getMinutes returns false for the final dining time, so the
            // 40-minute push above can change the outcome.
            takeoutfoodbill.setIs_book(Utils.getMinutes(takeoutfoodbill.getDiningtime(), sdf.format(new Date()), organizations.getReservationtime()) ? 0 : 1);
            takeoutfoodbillDao.insert(takeoutfoodbill);

            // The order row has already been inserted at this point, so an order without items is
            // stored with no item lines.
            if (takeoutfoodbill.getItems() == null || takeoutfoodbill.getItems().size() == 0) {
                continue;
            }

            for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbill.getItems()) {
                // Item lines arrive without their parent keys and are given the order's orderid,
                // outorderid and ognid before insert.
                takeoutfoodbilldetailed.setOrderid(takeoutfoodbill.getOrderid());
                takeoutfoodbilldetailed.setOutorderid(takeoutfoodbill.getOutorderid());
                takeoutfoodbilldetailed.setOgnid(ognid);
                // A packing-fee line is stored as one unit priced at count times unit price; e.g.
                // 3 boxes at 1.5 are stored as count 1.0 with price 4.5.
                if("餐盒费".equals(takeoutfoodbilldetailed.getItemname())){
                    takeoutfoodbilldetailed.setPrice(ComputeUtil.mul(takeoutfoodbilldetailed.getItemcount(),takeoutfoodbilldetailed.getPrice()));
                    takeoutfoodbilldetailed.setItemcount(1.0);
                }
                takeoutfoodbilldetailedDao.insert(takeoutfoodbilldetailed);
            }
        }

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    /**
     * Stores refund bills and their part items, skipping any refund already stored under the same
     * orderid and outorderid. It is synchronized on this instance, not on takeoutLock, so it does
     * not exclude setTakeoutfoodbill.
     */
    @Override
    @Transactional
    public synchronized Map<String, Object> setBacktakeoutfoodbill(List<Backtakeoutfoodbill> backtakeoutfoodbillList) {
        Map<String, Object> resultMap = new HashMap<>();
        // The organisation comes from cacheService, whereas setTakeoutfoodbill reads it from the
        // organisations table.
        Organizations organizations = cacheService.getOrganizations();
        for (Backtakeoutfoodbill backtakeoutfoodbill : backtakeoutfoodbillList) {
            int count = backtakeoutfoodbillDao.getByOrderid(backtakeoutfoodbill.getOrderid(), backtakeoutfoodbill.getOutorderid());
            if (count > 0) {
                continue;
            }

            backtakeoutfoodbill.setOgnid(organizations.getOgnid());
            backtakeoutfoodbillDao.insert(backtakeoutfoodbill);

            if (backtakeoutfoodbill.getPartItem() == null || backtakeoutfoodbill.getPartItem().size() == 0) {
                continue;
            }

            for (Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbill.getPartItem()) {
                backtakeoutfoodbilldetailed.setOgnid(organizations.getOgnid());
                backtakeoutfoodbilldetailedDao.insert(backtakeoutfoodbilldetailed);
            }
        }

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
    }

    /**
     * Returns code 1 when the order is missing, 3001 when its stored status is 18, and 3002 when
     * status 19 is requested but the stored status is neither null nor 0. It is synchronized on
     * this instance, so concurrent calls run one at a time.
     */
    @Override
    public synchronized Map<String, Object> update(Takeoutfoodbill takeoutfoodbill) throws JsonProcessingException {
        Map<String, Object> map = new HashMap<>();
        Takeoutfoodbill existingBill = takeoutfoodbillDao.selectByOrderid(takeoutfoodbill.getOrderid());
        if (existingBill == null) {
            map.put("code", "1");
            map.put("msg", new HashedMap() {{
                put("Thetakeawayorderdoesnotexist!", null);
            }});
            return map;
        }
        // A stored status of 18 blocks any further change, whatever status is requested.
        if (existingBill.getTofbstatur() != null && existingBill.getTofbstatur() == 18) {
            map.put("code", "3001");
            map.put("msg", new HashedMap() {{
                put("Orderhasbeenrejected!", null);
            }});
            return map;
        }
        if (takeoutfoodbill.getTofbstatur() == 19 && existingBill.getTofbstatur() != null && existingBill.getTofbstatur() != 0) {
            map.put("code", "3002");
            map.put("msg", new HashedMap() {{
                put("Thistake-outorderisprocessing!", null);
            }});
            return map;
        }

        if(takeoutfoodbill.getAddress() != null){
            takeoutfoodbill.setAddress(takeoutfoodbill.getAddress() != null && takeoutfoodbill.getAddress().length() < 200 ? takeoutfoodbill.getAddress() : takeoutfoodbill.getAddress().substring(0, 199));
        }

        // paydate is set to the current carry-over date, the same value getTakeOutBill filters on.
        takeoutfoodbill.setPaydate(carryOverDateService.getDate(1));
        // Only the refund bill fetched with the argument 1 counts toward benefitPrice, which is
        // summed as refundprice times partcount.
        Backtakeoutfoodbill refundBill = backtakeoutfoodbillDao.getBacktakeOutBill(takeoutfoodbill.getOrderid(), takeoutfoodbill.getOutorderid(), 1);
        double benefitPrice = 0;
        List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetailedList;
        if (refundBill != null) {
            backtakeoutfoodbilldetailedList = refundBill.getPartItem();
            for (Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbilldetailedList) {
                benefitPrice += ComputeUtil.mul(backtakeoutfoodbilldetailed.getRefundprice(), backtakeoutfoodbilldetailed.getPartcount());
            }
        }

        // Status 18 zeroes the pay amount. Otherwise deliverytype -1 pays total minus refunds, and
        // any other type also adds deliverypay; e.g. total 50, delivery 5 and refunds 8 give 47.
        if (takeoutfoodbill.getTofbstatur() == 18) {
            takeoutfoodbill.setPayamount(0.0);
        } else {
            takeoutfoodbill.setPayamount(takeoutfoodbill.getDeliverytype() == -1 ? ComputeUtil.sub(takeoutfoodbill.getTotal(), benefitPrice) : ComputeUtil.sub(ComputeUtil.add(takeoutfoodbill.getTotal(), takeoutfoodbill.getDeliverypay()), benefitPrice));
        }


        // The print counters are copied from the stored row, so updateByOrderid writes back the
        // stored values instead of the incoming ones.
        takeoutfoodbill.setPrintlines(existingBill.getPrintlines());
        takeoutfoodbill.setCheckprintlines(existingBill.getCheckprintlines());
        takeoutfoodbillDao.updateByOrderid(takeoutfoodbill);

        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return map;
    }

    /**
     * 修改退款申请的处理状态(atype)，按orderid、outorderid(及refundId)匹配
     */
    @Override
    public void updateBacktakeoutfoodbill(Map<String, Object> updateMap) {
        backtakeoutfoodbillDao.updateBacktakeoutfoodbill(updateMap);
    }

    /**
     * 按外部订单号修改外卖订单，type=1 时订单信息来自外卖平台，先按新单规则处理地址长度和预订单标识
     */
    @Override
    public void updateByOutOrderid(Takeoutfoodbill takeoutfoodbill, int type) {
        if (type == 1) {
            platformBill(takeoutfoodbill);
        }
        takeoutfoodbillDao.updateByOutOrderid(takeoutfoodbill);
    }

    /**
     * 外卖台(000)当前是否有可用菜谱，没有时在resultMap中写入错误信息
     */
    @Override
    public boolean getMenuid(Map<String, Object> resultMap) {
        // A null or zero menuid both count as no menu; the message carries "000" as its {0}
        // argument.
        Integer menuid = menuService.getMenuidNow("000");
        if (menuid == null || menuid == 0) {
            log.info("外卖台(000)当前没有可用菜谱");
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Table({0})doesnotexistmenu", new Object[]{"000"});
            }});
            return false;
        }
        return true;
    }

    /**
     * 外卖订单来源名称
     */
    @Override
    public String getSourceName(Takeoutfoodbill takeoutfoodbill) {
        if (takeoutfoodbill == null || takeoutfoodbill.getSource() == null) {
            return "";
        }
        // Unlisted source codes return an empty string, the same as a null bill or a null source.
        switch (takeoutfoodbill.getSource()) {
            case 2:
                return "话务";
            case 3:
                return "微信";
            case 5:
                return "百度";
            case 6:
                return "堂食";
            case 9:
                return "美团";
            case 10:
                return "饿了么";
            case 11:
                return "到家";
            case 86:
                return "澳觅";
            default:
                return "";
        }
    }

    /**
     * 按订单id修改外卖订单，type=1 时订单信息来自外卖平台，先按新单规则处理地址长度和预订单标识
     */
    @Override
    public void update(Takeoutfoodbill takeoutfoodbill, int type) {
        if (type == 1) {
            platformBill(takeoutfoodbill);
        }
        takeoutfoodbillDao.updateByOrderid(takeoutfoodbill);
    }

    /**
     * 平台订单信息：地址最长199位，按送达时间重算是否预订单
     */
    private void platformBill(Takeoutfoodbill takeoutfoodbill) {
        if (takeoutfoodbill.getAddress() != null && takeoutfoodbill.getAddress().length() >= 200) {
            takeoutfoodbill.setAddress(takeoutfoodbill.getAddress().substring(0, 199));
        }
        // Booking state is recomputed only when a dining time is present, otherwise the incoming
        // is_book stays. Unlike setTakeoutfoodbill, no 40-minute push is applied.
        if (!StringUtils.isEmpty(takeoutfoodbill.getDiningtime())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            takeoutfoodbill.setIs_book(Utils.getMinutes(takeoutfoodbill.getDiningtime(), sdf.format(new Date()), cacheService.getOrganizations().getReservationtime()) ? 0 : 1);
        }
    }

}
