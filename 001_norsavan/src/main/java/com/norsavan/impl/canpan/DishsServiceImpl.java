/*
 * Copies the store's tables and current-menu dishes into the CanPan dtable and dish tables, and
 * turns pending CanPan dish details into orders and returns. syncF runs the table pass before the
 * dish pass, because the dishes are chosen from the menus of the dtable rows the table pass
 * writes. syncDetail picks one of two paths. syncDetailT places orders and returns through the
 * order and back-dish services. syncDetailS stages order rows, which getCanPanOrderDishes later
 * hands out and deletes. Both paths write an isDownload mark on the details they handle, add
 * update rows and send UDP notices from the thread pool, sharing the sdf formatter throughout.
 */
package com.norsavan.impl.canpan;

import com.alibaba.fastjson.JSONArray;
import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.DishesOrg;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.canpan.CanPanDishDetail;
import com.norsavan.bean.canpan.CanPanDishs;
import com.norsavan.bean.canpan.CanPanDtable;
import com.norsavan.bean.canpan.CanPanOrderDishes;
import com.norsavan.bean.canpan.CanPanUpdate;
import com.norsavan.canpan.DishDetailDao;
import com.norsavan.canpan.DishsDao;
import com.norsavan.canpan.DtableDao;
import com.norsavan.canpan.UpdateDao;
import com.norsavan.common.ConfUtil;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.GanyingcpDao;
import com.norsavan.dao.MerchantsorgstatusDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgganyingstore;
import com.norsavan.model.Table;
import com.norsavan.service.BackDishesService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.DishesService;
import com.norsavan.service.GanyingcpService;
import com.norsavan.service.MenuService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.TableService;
import com.norsavan.service.canpan.DishDetailService;
import com.norsavan.service.canpan.DishsService;
import com.norsavan.service.canpan.DtableService;
import com.norsavan.service.canpan.UpdateService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Spring names this bean dishsServiceImpl by default, the name syncDetail and the dishsService
 * field use to reach it.
 */
@Service
public class DishsServiceImpl implements DishsService {

    private Logger logger = LoggerFactory.getLogger(DishessServiceImpl.class);

    /**
     * Shared formatter for every timestamp written to update and detail rows; syncDetailS also
     * parses each detail's indate with it, so that value must follow this pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private DishsDao dishsDao;
    @Resource(name = "dishesServiceImpl")
    private DishesService dishesService;

    /**
     * Points back to this same bean through Spring, so syncDishes inserts through the bean rather
     * than through a plain this call.
     */
    @Resource(name = "dishsServiceImpl")
    private DishsService dishsService;

    @Resource(name = "tableServiceImpl")
    private TableService tableService;

    @Resource(name = "dtableServiceImpl")
    private DtableService dtableService;

    @Resource(name = "updateServiceImpl")
    private UpdateService updateService;

    @Resource(name = "dishDetailServiceImpl")
    private DishDetailService dishDetailService;

    @Resource(name = "billdetailedlistServiceImpl")
    private BilldetailedlistService billdetailedlistService;

    @Autowired
    private BackDishesService backDishesService;

    @Resource(name = "ganyingcpServiceImpl")
    private GanyingcpService ganyingcpService;

    @Autowired
    private OrganizationsDao organizationsDao;

    @Autowired
    private MerchantsorgstatusDao merchantsorgstatusDao;

    @Autowired
    private GanyingcpDao ganyingcpDao;

    @Autowired
    private UpdateDao updateDao;

    @Autowired
    private DishDetailDao dishDetailDao;

    @Autowired
    private DishesDao dishesDao;

    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Autowired
    private OrderDishesService orderDishesService;

    @Autowired
    private DtableDao dtableDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private CacheService cacheService;

    /**
     * Runs the UDP notice loops off the calling thread, so the sync methods return without waiting
     * for the 20 or 5 sends.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private MenuService menuService;

    public CanPanDishs getByID(int vid) {
        return dishsDao.getByID(vid);
    }

    public List<CanPanDishs> get() {
        return dishsDao.get();
    }

    @Override
    public int insert(CanPanDishs dishs) {
        return dishsDao.insert(dishs);
    }

    public int update(CanPanDishs dishs) {
        return dishsDao.update(dishs);
    }

    public CanPanDishs getByMd5(String md5) {
        return dishsDao.getByMd5(md5);
    }

    /**
     * Several rows may share a vno; syncDetailT uses only the first match.
     */
    public List<CanPanDishs> getByNo(String vno) {
        return dishsDao.getByNo(vno);
    }

    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public String sync() {

        // Runs the whole pass in a new transaction of its own; the result is null on every path
        // because syncF returns nothing else.
        return this.syncF();
    }

    /**
     * synchronized keeps two passes on this instance from clearing and refilling the dish table at
     * the same time.
     */
    public synchronized String syncF() {
        // Takes the first organization row; an empty result throws IndexOutOfBoundsException here
        // instead of returning null.
        Organizations organizations = organizationsDao.getAll().get(0);
        Orgganyingstore os = ganyingcpService.getByNo(organizations.getOgnno());
        // No store row, or an isopen of -1, ends the pass with nothing synchronized.
        if (os == null || os.getIsopen() == -1) {
            return null;
        }
        // only an enabled store (isopen == 0) is synchronized
        if (os.getIsopen() != 0) {
            return null;
        }

        // syncTable either returns true or throws, so an exception here also skips the dish pass
        // that depends on the dtable rows.
        boolean tableFlag = this.syncTable();
        if (tableFlag) {
            logger.info("---------桌台同步成功-----------");

            // Records a type 2 update row with status 1 for the finished table pass.
            CanPanUpdate update = new CanPanUpdate();
            update.setTime(sdf.format(new Date()));
            update.setStatus(1);
            update.setType(2);
            updateService.add(update);
        }

        // syncDishes returns false when no dtable row has a current menu, and then no type 1 row
        // is written.
        boolean dishFlag = this.syncDishes();
        if (dishFlag) {
            logger.info("---------菜品同步成功-----------");

            CanPanUpdate update = new CanPanUpdate();
            update.setTime(sdf.format(new Date()));
            update.setStatus(1);
            update.setType(1);
            updateService.add(update);
        }
        return null;
    }

    /**
     * Rebuilds the dish table from scratch: every row is deleted, then one row is inserted for
     * each dish the query returns for the current menus of the dtable tables. Failures are logged
     * and rethrown wrapped in RuntimeException, which travels up through syncF to sync.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    private boolean syncDishes() {
        boolean flag = false;
        CanPanDishs dish = null;
        try {
            logger.info("-----感应餐盘菜品开始同步------");
            // The delete runs before the menu check, so when no menu is found the dish table stays
            // empty until a later pass succeeds.
            dishsDao.deleteDishs();
            List<CanPanDtable> tableList = dtableDao.get();
            List<Integer> menuidList = new ArrayList<>();
            for (CanPanDtable table : tableList) {
                // Each dtable's tno gives its current menu, and null or 0 means there is none. Two
                // tables on one menu add the same id twice, and the list goes to the query as it
                // is.
                Integer menuid = menuService.getMenuidNow(table.getTno());
                if (menuid == null || menuid == 0) {
                    continue;
                }
                menuidList.add(menuid);
            }
            if (menuidList == null || menuidList.size() == 0) {
                logger.info("-----感应餐盘菜品开始同步------没有可用菜谱");
                return false;
            }
            Map<String, Object> reqMap = new HashMap<>();
            // The query gets the current price type id from getPtidNow(false) along with the menu
            // ids.
            reqMap.put("ptid", billPriceService.getPtidNow(false));
            reqMap.put("menuidList", menuidList);
            List<DishesOrg> list = dishesDao.getCanPanDishes(reqMap);
            if (list.size() > 0) {
                logger.info("-----感应餐盘菜品直接插入同步开始------" + list.size());
                for (DishesOrg dishesOrg : list) {
                    dish = new CanPanDishs();
                    dish.setVid(dishesOrg.getDishesid());
                    dish.setName(dishesOrg.getDishesname());
                    dish.setUnit(dishesOrg.getDnname());
                    // Missing prices become 0; for example, a dish with price 18.5 and a null
                    // member price gets price 18.5 and price1 0.
                    dish.setPrice(dishesOrg.getPrice() == null ? 0 : dishesOrg.getPrice().doubleValue());
                    dish.setPrice1(dishesOrg.getMemberprice() == null ? 0 : dishesOrg.getMemberprice().doubleValue());
                    // pdname fills category, deptname and shotkey alike, and code is fixed at 0
                    // for every row.
                    dish.setCategory(dishesOrg.getPdname());
                    dish.setShortkey(dishesOrg.getMnemonic());
                    dish.setVno(dishesOrg.getDishesno());
                    dish.setPrice2(dishesOrg.getJjprice());
                    dish.setName2(dishesOrg.getPracticename());
                    dish.setDeptname(dishesOrg.getPdname());
                    dish.setStatus(dishesOrg.getStatus());
                    dish.setVname(dishesOrg.getDishesname());
                    dish.setShotkey(dishesOrg.getPdname());
                    dish.setCode(0);

                    // Inserted through the dishsService bean reference rather than through
                    // dishsDao directly.
                    dishsService.insert(dish);
                }
            }
        } catch (Exception e) {
            logger.info("-------门店同步失败-----------");
            logger.info(e.getMessage(), e);
            flag = false;
            throw new RuntimeException(e);
        }
        flag = true;
        return flag;
    }

    /**
     * Upserts one dtable row per POS table. Tables whose tableid matches an existing dtable vid
     * are updated and the rest are inserted, while dtable rows with no matching table are left as
     * they are. With no POS tables nothing is written and the result is still true.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    private boolean syncTable() {
        boolean flag = false;
        CanPanDtable dtable = null;
        try {
            logger.info("-----感应餐盘桌台开始同步------");
            List<Table> list = tableService.getAll();
            List<CanPanDtable> list_Dtable = dtableService.get();

            if (list.size() > 0) {
                if (list_Dtable.size() > 0) {
                    List<Table> updateTable = new ArrayList<>();
                    List<Table> insertTable = new ArrayList<>();

                    // Searches the dtable list linearly for each table, so the split costs tables
                    // times dtables comparisons; one dtable with the same id is enough for a
                    // match.
                    for (Table tab : list) {
                        int id = tab.getTableid();
                        boolean tmp = false;
                        for (CanPanDtable dtab : list_Dtable) {
                            if (dtab.getVid() == id) {
                                tmp = true;
                                break;
                            }
                        }
                        if (tmp) {
                            updateTable.add(tab);
                        } else {
                            insertTable.add(tab);
                        }
                    }
                    if (updateTable.size() > 0) {
                        for (Table tabOrg : updateTable) {
                            dtable = new CanPanDtable();
                            dtable.setVid(tabOrg.getTableid());
                            dtable.setTno(tabOrg.getTableno());
                            dtable.setMno(tabOrg.getTableno());
                            // The display name is the table name only for a non-empty name on a
                            // top-level table (fatherid 0), and the table number otherwise. For
                            // example, table A5 named Window gets Window with fatherid 0, but A5
                            // with fatherid 3.
                            if (tabOrg.getTablename() != null && !tabOrg.getTablename().equals("") && tabOrg.getFatherid() == 0) {
                                dtable.setVname(tabOrg.getTablename());
                            } else {
                                dtable.setVname(tabOrg.getTableno());
                            }
                            // Status is stored in its string form, and mno copies the table
                            // number, as tno does.
                            dtable.setStatus(String.valueOf(tabOrg.getStatus()));

                            dtableService.update(dtable);
                        }
                    }
                    if (insertTable.size() > 0) {
                        for (Table tabOrg : insertTable) {
                            dtable = new CanPanDtable();
                            dtable.setVid(tabOrg.getTableid());
                            dtable.setTno(tabOrg.getTableno());
                            dtable.setMno(tabOrg.getTableno());
                            if (tabOrg.getTablename() != null && !tabOrg.getTablename().equals("") && tabOrg.getFatherid() == 0) {
                                dtable.setVname(tabOrg.getTablename());
                            } else {
                                dtable.setVname(tabOrg.getTableno());
                            }
                            dtable.setStatus(String.valueOf(tabOrg.getStatus()));

                            dtableService.insert(dtable);
                        }
                    }
                } else {
                    // With no dtable rows at all, every table is inserted without the matching
                    // search.
                    for (Table tables : list) {
                        dtable = new CanPanDtable();
                        dtable.setVid(tables.getTableid());
                        dtable.setTno(tables.getTableno());
                        if (tables.getTablename() != null && !tables.getTablename().equals("") && tables.getFatherid() == 0) {
                            dtable.setVname(tables.getTablename());
                        } else {
                            dtable.setVname(tables.getTableno());
                        }
                        dtable.setMno(tables.getTableno());
                        dtable.setStatus(String.valueOf(tables.getStatus()));

                        dtableService.insert(dtable);
                    }
                }
            }
        } catch (Exception e) {
            logger.info("-----桌台同步失败------------");
            logger.info(e.getMessage(), e);
            flag = false;
            throw new RuntimeException(e);
        }
        // Because of the rethrow, the flag is set and returned only after every write has gone
        // through.
        flag = true;
        return flag;
    }

    /**
     * Entry point for order sync. It needs a cached organization and a store row whose isopen is
     * not 1. Store type 0 goes to syncDetailT and any other type to syncDetailS. synchronized
     * serializes calls on this instance around that dispatch.
     */
    public synchronized void syncDetail(String gatewayurl) {
        Organizations organizations = cacheService.getOrganizations();
        if (organizations == null) {
            return;
        }
        Orgganyingstore os = ganyingcpService.getByNo(organizations.getOgnno());
        // Unlike syncF, which needs isopen 0, this check skips only isopen 1, so a store with
        // isopen -1 still has its details synced.
        if (os == null || os.getIsopen() == 1) {
            return;
        }
        if (os.getType() == 0) {
            // The bean is fetched from the container instead of being called through this, so the
            // call passes through Spring's proxy and the target's @Transactional takes effect.
            applicationContext.getBean("dishsServiceImpl", DishsService.class).syncDetailT(gatewayurl);
        } else {
            applicationContext.getBean("dishsServiceImpl", DishsService.class).syncDetailS(gatewayurl);
        }
    }

    /**
     * Stages orders instead of placing them. Pending details are grouped by table name, and each
     * table's open items (cashMark 0) become CanPanOrderDishes rows. The POS is then told over
     * UDP, and later reads those rows through getCanPanOrderDishes. Any exception marks the
     * transaction rollback-only, which undoes the detail and update writes made so far.
     */
    @Override
    @Transactional
    public void syncDetailS(String gatewayurl) {
        Map<String, List<CanPanDishDetail>> resultMap = new HashMap<>();
        try {
            List<CanPanDishDetail> dataList = dishDetailDao.syncDetail();
            if (dataList != null && dataList.size() > 0) {
                logger.info("---存在未下单菜品---数量：" + dataList.size());
                for (CanPanDishDetail dd : dataList) {
                    // Grouping keeps the source order within each table; the HashMap gives no
                    // order between tables.
                    if (resultMap.containsKey(dd.getTableName())) {
                        resultMap.get(dd.getTableName()).add(dd);
                    } else {
                        List<CanPanDishDetail> list = new ArrayList<>();
                        list.add(dd);
                        resultMap.put(dd.getTableName(), list);
                    }
                }

                for (String name : resultMap.keySet()) {
                    List<CanPanDishDetail> detailList = resultMap.get(name);
                    Integer menuid = menuService.getMenuidNow(name);
                    List<CanPanOrderDishes> ordList = new ArrayList<>();
                    // The first detail's tip stands for the whole table and goes into every staged
                    // row and into the notice.
                    String canpanIp = detailList.get(0).getTip();
                    logger.info("--桌台--" + name + "------客户已点菜品-------" + JSONArray.toJSONString(detailList) + "--已点菜品数量---" + detailList.size());
                    for (CanPanDishDetail detail : detailList) {
                        // Only cashMark 0 rows are staged; other rows become no order, but they
                        // are still marked when the table stages at least one.
                        if (detail.getCashMark() == 0) {

                            // The menu is looked up per table, so without one every open item of
                            // that table is marked -1 and nothing is staged for it.
                            if (menuid == null || menuid == 0) {
                                logger.info("下单失败，桌台号：" + name + " , 没有可用菜谱");

                                detail.setIsDownload(-1);
                                detail.setUpdatetime(sdf.format(new Date()));
                                dishDetailDao.updateIsdownload(detail);
                                continue;
                            }

                            CanPanOrderDishes ordDishes = new CanPanOrderDishes();
                            ordDishes.setDishesno(String.valueOf(detail.getVno()));
                            ordDishes.setDishesname(String.valueOf(detail.getvName()));
                            ordDishes.setDishescount(detail.getNum());
                            ordDishes.setTableno(name);
                            ordDishes.setMenuid(menuid);
                            ordDishes.setComputerip(canpanIp);
                            ordDishes.setOrderuserid(-998);
                            // An indate that does not match sdf's pattern throws ParseException
                            // into the outer catch, which rolls back the whole call, all tables
                            // included.
                            ordDishes.setOrdertime(sdf.parse(detail.getIndate()));

                            ordList.add(ordDishes);
                        }
                    }
                    String orderDishes = "";
                    if (ordList.size() > 0) {
                        logger.info("--桌台--" + name + "------正常下单菜品-------" + JSONArray.toJSONString(ordList) + "--已点菜品数量---" + ordList.size());

                        // Marks every detail of the table 0, including rows that were not cashMark
                        // 0, so the whole batch for that table leaves together.
                        for (CanPanDishDetail details : detailList) {
                            details.setIsDownload(0);
                            details.setUpdatetime(sdf.format(new Date()));
                            dishDetailDao.updateIsdownload(details);
                            orderDishes += details.getVno() + ",";
                        }

                        // A type 3 update row is written for each table that staged orders.
                        CanPanUpdate update = new CanPanUpdate();
                        update.setTime(sdf.format(new Date()));
                        update.setStatus(1);
                        update.setType(3);
                        updateDao.add(update);

                        // The staged rows go in after the details are marked; getCanPanOrderDishes
                        // later reads them by table number and deletes them.
                        dishesDao.insertCanPanOrderDishes(ordList);

                        // broadcast the order notice to the POS over UDP
                        String uuid = UUID.randomUUID().toString();
                        // The notice reads canpanOrder;table;ip;uuid, with an empty ip field when
                        // tip is null, and every repeat carries the same uuid.
                        String msg = "canpanOrder;" + name
                                + ";" + (canpanIp == null ? "" : canpanIp)
                                + ";" + uuid;

                        threadPoolTaskExecutor.execute(new Thread(() -> {
                            for (int i = 0; i < 20; i++) {
                                try {
                                    Thread.sleep(20);
                                    DatagramSocket ds = new DatagramSocket();
                                    byte[] buf = msg.getBytes("utf-8");
                                    DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                                    ds.send(dp);
                                    ds.close();

                                    logger.info("UDP-----------餐盘下单通知pos成功：" + msg);
                                } catch (Exception e) {
                                    logger.info(e.getMessage(), "UDP-----------餐盘下单通知pos失败：" + msg);
                                }
                            }
                        }));
                    }
                }
            }
        } catch (Exception e) {
            logger.info("-----感应餐盘点菜明细同步出错------");
            logger.info(e.getMessage(), e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
    }


    /**
     * Places orders directly. Pending details are grouped by table; each table's cashMark 0 items
     * go to orderDishesService as one OrderDishesReq, and its cashMark -1 items go to
     * backDishesService as one BackDishesReq. Results are written back as isDownload 0 on success,
     * -1 for an item with no menu entry and -2 for a rejected order. Exceptions are only logged,
     * so the transaction commits whatever rows were updated before the failure.
     */
    @Override
    @Transactional
    public void syncDetailT(String gatewayurl) {
        OrderDishesReq od = null;
        DishesListBean db = null;
        List<DishesListBean> dishsList = null;
        int menuID = -1;
        int ptid = 0;
        Map<String, List<CanPanDishDetail>> resultMap = new HashMap<>();
        BackDishesReq bd = null;
        BackDishesBean bs = null;
        List<BackDishesBean> backDishesList = new ArrayList<BackDishesBean>();
        List<CanPanDishDetail> back = new ArrayList<CanPanDishDetail>();
        try {
            /**dishDetail查询未下单菜品**/
            List<CanPanDishDetail> dataList = dishDetailDao.syncDetail();
            if (dataList != null && dataList.size() > 0) {
                logger.info("---存在未下单菜品---数量：" + dataList.size());
                for (CanPanDishDetail dd : dataList) {
                    if (resultMap.containsKey(dd.getTableName())) {
                        resultMap.get(dd.getTableName()).add(dd);
                    } else {
                        List<CanPanDishDetail> list = new ArrayList<>();
                        list.add(dd);
                        resultMap.put(dd.getTableName(), list);
                    }
                }

                // One price type id serves every table and is sent with both the orders and the
                // returns.
                ptid = billPriceService.getPtidNow(true);


                for (String name : resultMap.keySet()) {
                    List<CanPanDishDetail> detailList = resultMap.get(name);
                    // The lists are rebuilt for each table, so one table's items never reach the
                    // next table's request.
                    dishsList = new ArrayList<DishesListBean>();
                    backDishesList = new ArrayList<BackDishesBean>();
                    back = new ArrayList<CanPanDishDetail>();
                    od = new OrderDishesReq();
                    od.setPtid(String.valueOf(ptid));
                    od.setTableNo(name);
                    od.setInfokey("ganying");
                    od.setDeviceno("感应餐盘");
                    od.setMember(0);
                    od.setRpdid(0);
                    od.setComputerip("");
                    od.setUsingtype(1);
                    od.setDevicetype(4);
                    Integer menuid = menuService.getMenuidNow(name);
                    // A missing menu becomes -1 and is still sent on the request and on each item.
                    menuID = (menuid == null || menuid == 0) ? -1 : menuid.intValue();
                    od.setMenuid(menuID);

                    String canpanIp = detailList.get(0).getTip();
                    for (CanPanDishDetail detail : detailList) {
                        if (detail.getCashMark() == 0) {

                            db = new DishesListBean();
                            db.setDishesId(detail.getVid());
                            db.setDishesNo(String.valueOf(detail.getVno()));
                            db.setCount(detail.getNum());
                            db.setMenuid(menuID);
                            List<CanPanDishs> canPanDishsList = dishsDao.getByNo(detail.getVno());
                            // A dish with no row in the dish table is marked 0, the same mark as
                            // success, so it does not hold up the table's other items; it is left
                            // out of the order.
                            if (!(canPanDishsList != null && canPanDishsList.size() != 0)) {
                                logger.info("---菜品：" + detail.getvName() + " 在sql server数据库不存在，为了不影响后续菜品下单将isDownload状态将改为0");
                                detail.setIsDownload(0);
                                detail.setUpdatetime(sdf.format(new Date()));
                                dishDetailDao.updateIsdownload(detail);
                                continue;
                            }
                            // The menu entry is found from the menu id and the vno of the first
                            // matching dish row, and only its first result is used.
                            List<DishesOrg> menu2 = dishesDao.getCanPanByDishesno(menuID, canPanDishsList.get(0).getVno());
                            if (menu2.size() > 0) {
                                db.setDnId(menu2.get(0).getDnID());
                                db.setPracticeId(menu2.get(0).getPracID());
                                db.setRcId(menu2.get(0).getRcID());
                                db.setMemberprice(menu2.get(0).getMemberprice());
                                // A special offer price wins over the tray price and sets the
                                // flag. With tray price 30 and special price 25, price is 25,
                                // pricea 30 and specialOffer 1; with no special price, both prices
                                // are 30 and the flag is 0.
                                db.setPrice(menu2.get(0).getSpecialofferprice() == null ?
                                        detail.getPrice() : menu2.get(0).getSpecialofferprice().doubleValue());
                                db.setPricea(detail.getPrice());
                                db.setSpecialOffer(menu2.get(0).getSpecialofferprice() == null ? 0 : 1);
                                db.setOrderPrice(menu2.get(0).getOrdercommission());
                                db.setDeliveryPrice(menu2.get(0).getDeliverycommission());
                                db.setChefPrice(menu2.get(0).getCookcommission());
                                db.setIsNoWeighing(0);
                                db.setCzCount(0.0);
                                db.setDetailStatus(0);
                                db.setRemark("");
                                db.setUseEpId(-998);
                                db.setUseEpNo("-998");
                                db.setWaiterEpId(-998);
                                db.setEpNo("-998");
                                db.setServiceFlag(0);
                                db.setChangnameFlag(0);
                                db.setChangDishesName("");
                                db.setLowestFlag(0);
                                db.setPackageFlag(0);
                                db.setPackageZfFlag(0);
                                db.setRpjiajiaAmount(0.0);
                                db.setTakeawayPrice(0.0);
                                db.setChefEpId(-3);
                                db.setPracticeAmount(0.0);
                                db.setCdId(0);
                                db.setRpdid(0);
                                db.setChangpriceflag(0);
                                db.setLengthtime(0);
                                db.setRatedcost(0.0);
                                db.setRatedcost(0.0);
                                db.setIsnotakeaway(0);
                                db.setPacking(0.0);
                                db.setPracticetype(0);
                                db.setPackageitemid(0);
                                db.setOpenid("");

                                dishsList.add(db);
                            } else {
                                // With no menu entry, the detail is marked -1 and left out of the
                                // order.
                                detail.setIsDownload(-1);
                                detail.setUpdatetime(sdf.format(new Date()));
                                dishDetailDao.updateIsdownload(detail);
                                continue;
                            }
                        } else if (detail.getCashMark() == -1) {
                            back.add(detail);
                        }
                    }

                    Map<String, Object> map = null;
                    String orderDishes = "";
                    if (dishsList.size() > 0) {
                        od.setDishesList(dishsList);
                        logger.info("--桌台--" + name + "------下单菜品-------" + dishsList + "--已点菜品数量---" + dishsList.size());

                        map = orderDishesService.orderDishes(od);

                        // Success is a code of "0" compared as text. Every detail of the table is
                        // then marked 0, including the return rows in back, before the return step
                        // runs.
                        if (map.get("code").toString().equals("0")) {

                            for (CanPanDishDetail details : detailList) {
                                details.setIsDownload(0);
                                details.setUpdatetime(sdf.format(new Date()));
                                dishDetailDao.updateIsdownload(details);
                                orderDishes += details.getVno() + ",";
                            }
                            logger.info("---------餐盘菜品下单成功---------"
                                    + "下单菜品：" + orderDishes);

                            CanPanUpdate update = new CanPanUpdate();
                            update.setTime(sdf.format(new Date()));
                            update.setStatus(1);
                            update.setType(3);
                            updateDao.add(update);

                            // broadcast the open-table notice to the POS over UDP
                            String uuid = UUID.randomUUID().toString();
                            // The open-table notice uses the table number the order service
                            // returned, not the grouping key, and is sent 5 times with no pause,
                            // each time on a new socket.
                            String msg = "canpanOpenTable;" + map.get("tableno").toString() // 桌台号
                                    + ";" + (canpanIp == null ? "" : canpanIp)
                                    + ";" + uuid;

                            threadPoolTaskExecutor.execute(new Thread(() -> {
                                for (int i = 0; i < 5; i++) {
                                    try {
                                        DatagramSocket ds = new DatagramSocket();
                                        byte[] buf = msg.getBytes("utf-8");
                                        DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                                        ds.send(dp);
                                        ds.close();

                                        logger.info("UDP-----------餐盘下单通知pos成功：" + msg);
                                    } catch (Exception e) {
                                        logger.info(e.getMessage(), "UDP-----------餐盘下单通知pos失败：" + msg);
                                    }
                                }
                            }));

                        } else {
                            // On a rejected order every detail of the table, returns included, is
                            // marked -2, and the return step below still runs.
                            for (CanPanDishDetail details : detailList) {
                                details.setIsDownload(-2);
                                details.setUpdatetime(sdf.format(new Date()));
                                dishDetailDao.updateIsdownload(details);
                            }
                            logger.info("-----感应餐盘点菜明细订单出错了------"
                                    + "code：" + map.get("code").toString()
                                    + "----msg:" + map.get("msg").toString());
                        }

                    }
                    // Returns go as one request per table with isAll 0, so only the listed items
                    // are taken back; each item carries the detail's count and a czcount of 0.
                    if (back.size() > 0) {
                        bd = new BackDishesReq();
                        bd.setIsAll(0);
                        bd.setTableNo(name);
                        bd.setPtid(String.valueOf(ptid));
                        bd.setBackUser(String.valueOf(-998));
                        bd.setGrantUser(String.valueOf(-998));
                        for (CanPanDishDetail detail : back) {
                            bs = new BackDishesBean();
                            // The dish id is taken from the detail's vid, as in the order path.
                            bs.setDishesId(detail.getVid());
                            bs.setDishesNo(String.valueOf(detail.getVno()));
                            bs.setCount(detail.getNum());
                            bs.setCzcount(0.0);
                            backDishesList.add(bs);
                        }
                        bd.setBackDishesList(backDishesList);
                        logger.info("--桌台--" + name + "------退菜菜品-------" + JSONArray.toJSONString(backDishesList) + "--本次退菜数量---" + backDishesList.size());

                        Map<String, Object> backMap = backDishesService.backDishes(bd);

                        // On success only the return rows are marked 0 and a type 3 update row is
                        // added. A failure is just logged, and those rows keep whatever mark the
                        // order step gave them.
                        if (backMap.get("code").toString().equals("0")) {

                            for (CanPanDishDetail details : back) {
                                details.setIsDownload(0);
                                details.setUpdatetime(sdf.format(new Date()));
                                dishDetailDao.updateIsdownload(details);
                                logger.info("---------餐盘菜品退菜成功---------"
                                        + "退菜菜品：" + details);
                            }

                            CanPanUpdate update = new CanPanUpdate();
                            update.setTime(sdf.format(new Date()));
                            update.setStatus(1);
                            update.setType(3);
                            updateDao.add(update);
                        } else {
                            logger.info("-----感应餐盘订单退菜出错了------"
                                    + "code：" + backMap.get("code").toString()
                                    + "----msg:" + backMap.get("msg").toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Caught with no rollback flag, so the orders and marks of tables handled before the
            // failure stay committed, and the remaining tables are skipped for this call.
            logger.info("-----感应餐盘点菜明细同步出错------");
            logger.info(e.getMessage(), e);
        }
    }

    /**
     * Hands out the rows syncDetailS staged for one table. It reads them, puts them in the
     * response under list, then deletes rows with the same filter, so a row is returned once.
     * reqMap must hold tableno, and the response code is always "0".
     */
    public Map<String, Object> getCanPanOrderDishes(Map<String, Object> reqMap) {
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        String tableno = reqMap.get("tableno").toString();
        // The part after the last dash is cut when that dash is not the first character: A12-2
        // becomes A12, while -5 and A12 stay as they are. reqMap itself is changed, so the read
        // and the delete both use the cut number.
        if (tableno.lastIndexOf("-") > 0) {
            reqMap.put("tableno", tableno.substring(0, tableno.lastIndexOf("-")));
        }
        List<CanPanOrderDishes> disList = dishesDao.getCanPanOrderDishes(reqMap);

        resMap.put("list", disList);
        logger.info("----下单菜品list----" + JSONArray.toJSONString(disList));

        dishesDao.deleteCanPanOrderDishes(reqMap);

        return resMap;
    }
}
