/*
 * Spring service that applies per-dish operations to the open bill of a table: it lists the active
 * menu with special prices, urges or starts dishes in the kitchen, gifts and ungifts, weighs,
 * discounts and reprices single detail rows, and combines transfer, gift and return requests. Most
 * changing methods load the detail row, its bill and its table, update the row through
 * BilldetailedlistDao, rebuild the bill with billPriceService.getBilllistNow, clear the bill's
 * print and scheme fields and save it. For bills with source 1 or 3 they then hand a call to
 * saulPayService or weixOrderService to the thread pool. Results are maps holding a string "code"
 * ("0" on success) and a "msg" map whose one key is a message key with a null value. handle and
 * backDish chain these operations and throw the unchecked BusinessException on any non-"0" code,
 * so Spring rolls back their @Transactional work.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.BusinessException;
import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.BenefitDetail;
import com.norsavan.bean.BenefitVO;
import com.norsavan.bean.DiscountDishesReq;
import com.norsavan.bean.FreeDishesReq;
import com.norsavan.bean.HandleDishQO;
import com.norsavan.bean.HurryDishesReq;
import com.norsavan.bean.OpenDishesReq;
import com.norsavan.bean.UpdateWeightReq;
import com.norsavan.bean.WeighingDishesReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BenefitDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedPracticeDao;
import com.norsavan.dao.BilldetailedhurrylogDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BillgrantlogDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrivilegeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billgrantlog;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Privilege;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BackDishesService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.KdsService;
import com.norsavan.service.MenuService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.TransferDishesService;
import com.norsavan.service.WeixOrderService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class BilldetailedlistServiceImpl implements BilldetailedlistService {
  private Logger log = LoggerFactory.getLogger(BilldetailedlistServiceImpl.class);

  @Autowired
  private BilldetailedlistDao billdetailedlistDao;

  @Autowired
  private BilllistDao billlistDao;

  @Autowired
  private BilldetailedtmpDao billdetailedtmpDao;

  @Autowired
  private UserinfoDao userinfoDao;

  @Autowired
  private TableDao tableDao;

  @Autowired
  private BilldetailedhurrylogDao billdetailedhurrylogDao;

  @Autowired
  private DishesDao dishesDao;

  @Autowired
  private PracticeDao practiceDao;

  @Autowired
  private BillfreedetailedDao billfreedetailedDao;

  @Autowired
  private BillbackdetailedDao billbackdetailedDao;

  @Autowired
  private ReportcategoryDao reportcategoryDao;

  @Autowired
  private MenudishespriceDao menudishespriceDao;

  @Autowired
  private BilldetailedPracticeDao billdetailedPracticeDao;

  /**
   * Supplies new ids (getMaxBilldetailedid, getMaxBilldetailedHurryId) and the bill recomputation
   * getBilllistNow that the changing methods call after each row update.
   */
  @Resource(name = "billPriceServiceImpl")
  private BillPriceService billPriceService;

  /**
   * Prints kitchen and customer slips; each caller passes its own pair of print codes, which are
   * used here only as given.
   */
  @Resource
  private PrintService1 printService1;

  @Resource(name = "printServiceImpl")
  private PrintService printService;

  @Autowired
  private BenefitDao benefitDao;

  @Resource(name = "weixOrderServiceImpl")
  private WeixOrderService weixOrderService;

  @Resource(name = "saulPayServiceImpl")
  private SaulPayService saulPayService;

  /**
   * Gives the cached parameter setting (kds, kdstype), the special-dish list and the organization
   * id.
   */
  @Autowired
  private CacheService cacheService;

  /**
   * Kitchen display notifier used when parameter kdstype is 2.
   */
  @Autowired
  private KdsService kdsService;

  @Autowired
  private MenuService menuService;

  @Autowired
  private BackDishesService backDishesService;

  @Autowired
  private TransferDishesService transferDishesService;

  @Autowired
  private DishespracticeDao dishespracticeDao;

  /**
   * Runs the calls to external order services in the background. Each is passed as a new Thread,
   * but execute only calls its run method, so the Thread itself is never started, and an exception
   * there does not reach the caller or roll back its transaction.
   */
  @Autowired
  private ThreadPoolTaskExecutor threadPoolTaskExecutor;

  /**
   * Kitchen display notifier used when parameter kdstype is 1; it takes the rows plus an action
   * number (2 when starting dishes, 3 when urging).
   */
  @Autowired
  private IKdsService iKdsService;

  @Autowired
  private PrivilegeDao privilegeDao;

  @Autowired
  private BillgrantlogDao billgrantlogDao;

  public int kdsInsert(Billdetailedlist billdetailedlist) {
    return 0;
  }

  @Override
  public List<Menudishesprice> getExistDishes(String tableno, int ptid) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Integer menuid = menuService.getMenuidNow(tableno);
    if (menuid == null) {
      return null;
    }
    List<Menudishesprice> menudishesprices = new ArrayList<>();
    menudishesprices = menudishespriceDao.getByMenuid(menuid);
    List<Specialdishes> specialdishes = new ArrayList<>();
    specialdishes = cacheService.getSpecialDishess(menuid, "");
    for (Menudishesprice menudishesprice : menudishesprices) {
      menudishesprice.setPricea(menudishesprice.getPrice());
      if (specialdishes == null) {
        continue;
      }
      if (specialdishes.size() == 0) {
        continue;
      }
      // The ids are unboxed with intValue, so the match is by value and not by Integer reference.
      List<Specialdishes> sss = specialdishes.stream().filter(i -> i.getDishesid() == menudishesprice.getDishesid().intValue() && i.getDnid() == menudishesprice.getDnid().intValue()).collect(Collectors.toList());
      if (sss == null) {
        continue;
      }
      if (sss.size() == 0) {
        continue;
      }
      menudishesprice.setPrice(sss.get(0).getSpecialofferprice());
      menudishesprice.setSpecialOffer(1);
    }
    return menudishesprices;
  }

  @Transactional
  public Map<String, Object> hurryDishes(HurryDishesReq hurryDishesReq) {
    Map<String, Object> resultMap = new HashMap<>();
    String tableNo = hurryDishesReq.getTableNo();
    String epNo = hurryDishesReq.getEpNo();
    String printinfos = "催菜菜类：";
    // Type 3 ignores the list, so only types 1, 2 and 4 are refused when it is empty. A type
    // outside 1 to 4 with an empty list also passes here.
    if (hurryDishesReq.getList() == null || hurryDishesReq.getList().size() == 0) {
      if (hurryDishesReq.getType() == 1) {
        resultMap.put("code", "1");
        resultMap.put("msg", new HashedMap() {{
          put("Pleaseselectdishestype", null);
        }});
        return resultMap;
      } else if (hurryDishesReq.getType() == 2 || hurryDishesReq.getType() == 4) {
        resultMap.put("code", "1");
        resultMap.put("msg", new HashedMap() {{
          put("Pleasechooseadish", null);
        }});
        return resultMap;
      }
    }
    //判断工号是否存在
    Userinfo userinfo = userinfoDao.getByEpno(epNo);
    if (userinfo == null) {
      resultMap.put("code", "0001");
      resultMap.put("msg", new HashedMap() {{
        put("Operatordoesnotexist", null);
      }});
      return resultMap;
    }

    //判断台位号是否存在
    Table table = tableDao.getByTableno(tableNo);
    // Table status 0, 3 or 4 counts as not usable, the same rule openDishes applies.
    if (table == null || table.getTablestatus() == 0 || table.getTablestatus() == 3 || table.getTablestatus() == 4) {
      resultMap.put("code", "0002");
      resultMap.put("msg", new HashedMap() {{
        put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
      }});
      return resultMap;
    }

    //判断是否开台未
    Billlist billlist = billlistDao.getByTableId(table.getTableid());
    if (billlist == null) {
      resultMap.put("code", "0701");
      resultMap.put("msg", new HashedMap() {{
        put("Thecurrenttablehasnotyetopened,pleasere-open!", null);
      }});
      return resultMap;
    }

    List<Billdetailedlist> billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), 0, 0, 0, null, null);
    // Rows with count 0 or less are dropped first, so fully returned rows are never urged.
    billdetailedlists = billdetailedlists.stream().filter(i -> i.getCount() > 0).collect(Collectors.toList());
    List<Billdetailedlist> pzKds_list = new ArrayList<>();
    // The request list holds ids as strings, so each row id goes through String.valueOf before
    // contains. For type 4, pzKds_list also takes the package sub-rows whose packageitemid is in
    // the list. Example: list ["501"] with package row 501 and two sub-rows whose packageitemid is
    // 501 gives pzKds_list three rows, while billdetailedlists keeps only row 501 for the logs and
    // printing.
    if (hurryDishesReq.getType() == 1) {
      billdetailedlists = billdetailedlists.stream().filter(i -> hurryDishesReq.getList().contains(String.valueOf(i.getRcid())) && i.getDetailstatus() == 0).collect(Collectors.toList());
    } else if (hurryDishesReq.getType() == 2) {
      billdetailedlists = billdetailedlists.stream().filter(i -> hurryDishesReq.getList().contains(String.valueOf(i.getDishesid())) && i.getDetailstatus() == 0).collect(Collectors.toList());
    } else if (hurryDishesReq.getType() == 3) {
      billdetailedlists = billdetailedlists.stream().filter(i -> i.getDetailstatus() == 0).collect(Collectors.toList());
    } else if (hurryDishesReq.getType() == 4) {
      pzKds_list = billdetailedlists.stream().filter(i -> (hurryDishesReq.getList().contains(String.valueOf(i.getBilldetailedid())) || hurryDishesReq.getList().contains(String.valueOf(i.getPackageitemid()))) && i.getDetailstatus() == 0).collect(Collectors.toList());
      billdetailedlists = billdetailedlists.stream().filter(i -> hurryDishesReq.getList().contains(String.valueOf(i.getBilldetailedid())) && i.getDetailstatus() == 0).collect(Collectors.toList());
    }
    if (billdetailedlists == null || billdetailedlists.size() == 0) {
      resultMap.put("code", "0716");
      resultMap.put("msg", new HashedMap() {{
        put("Cannotprocessurgingdishoperation,thedishisalreadyservedorstillonprocess!", null);
      }});
      return resultMap;
    }
    // One hurry log per matched row, with a fresh id, the time the row reached its status
    // (detailstatustime) as the order time, the current time, and the operator's epid.
    for (Billdetailedlist entity : billdetailedlists) {
      Billdetailedhurrylog billdetailedhurrylog = new Billdetailedhurrylog();
      billdetailedhurrylog.setBdhlid(billPriceService.getMaxBilldetailedHurryId());
      billdetailedhurrylog.setOgnid(entity.getOgnid());
      billdetailedhurrylog.setBilldetailedid(entity.getBilldetailedid());
      billdetailedhurrylog.setTableno(tableNo);
      billdetailedhurrylog.setGroup(billlist.getGroup());
      billdetailedhurrylog.setDishesname(entity.getDishesid());
      billdetailedhurrylog.setDordertime(entity.getDetailstatustime());
      billdetailedhurrylog.setDtime(new Date());
      billdetailedhurrylog.setWaiterepid(userinfo.getEpid());
      billdetailedhurrylogDao.insert(billdetailedhurrylog);
    }

    // Urging by category uses its own print codes and passes the rows again as the last argument;
    // the other types pass null there.
    if (hurryDishesReq.getType() == 1) {
      printService1.orderDishesPrint(billlist, billdetailedlists, table, "36", "76", null, "", printinfos, billdetailedlists);
    } else {
      printService1.orderDishesPrint(billlist, billdetailedlists, table, "8", "48", null, "", printinfos, null);
    }

    resultMap.put("code", "0");
    resultMap.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});

    // Kitchen display runs only when parameter kds is 1. For kdstype 1, types 1 to 3 never fill
    // pzKds_list, so the matched rows are sent instead. The success map is already built, so a
    // failure here throws rather than changing the code.
    Parametersetting parametersetting = cacheService.getParameterSetting();
    if (parametersetting.getKds() == 1) {
      if (parametersetting.getKdstype() == 2) {
        kdsService.sayToKdsForChangedishes(billlist, table, billdetailedlists);
      } else if (parametersetting.getKdstype() == 1) {
        if (pzKds_list.size() == 0) {
          pzKds_list = billdetailedlists;
        }
        iKdsService.dishUp_Hurry(table, pzKds_list, 3);
      }
    }

    return resultMap;
  }

  @Override
  public Map<String, Object> openDishes(OpenDishesReq openDishesReq) {
    Map<String, Object> resultMap = new HashMap<>();
    String printinfos = "起菜菜类：";
    Table table = tableDao.getByTableno(openDishesReq.getTableNo());
    if (table == null || table.getTablestatus() == 0 || table.getTablestatus() == 3 || table.getTablestatus() == 4) {
      resultMap.put("code", "0002");
      resultMap.put("msg", new HashedMap() {{
        put("Thetabledoesnotexistorthetableistemporarilyunavailable.", null);
      }});
      return resultMap;
    }
    // A missing bill gets the same 0715 code as an empty selection, so hurryOpenDishes treats both
    // alike.
    Billlist billlist = billlistDao.getByTableId(table.getTableid());
    if (billlist == null) {
      resultMap.put("code", "0715");
      resultMap.put("msg", new HashedMap() {{
        put("Can'tstartthecookingoperation,becausethereisnodishwaitingfororder!", null);
      }});
      return resultMap;
    }
    List<Billdetailedlist> billdetailedlists = printService.getBilldetailedlist(billlist.getBillid(), 0, 0, 0, null, null);
    List<Billdetailedlist> pzKds_list = new ArrayList<>();
    if (billdetailedlists == null || billdetailedlists.size() == 0) {
      resultMap.put("code", "0715");
      resultMap.put("msg", new HashedMap() {{
        put("Can'tstartthecookingoperation,becausethereisnodishwaitingfororder!", null);
      }});
      return resultMap;
    }
    // Unlike hurryDishes, rows are not first filtered on count here. When isAll is not 1 and the
    // type is not null, 1, 2 or 3, no filter runs and every loaded row goes on.
    if (openDishesReq.getIsAll() == 1) {
      billdetailedlists = billdetailedlists.stream().filter(i -> i.getDetailstatus() == 1).collect(Collectors.toList());
    } else if (openDishesReq.getType() == null || openDishesReq.getType() == 1) {
      billdetailedlists = billdetailedlists.stream().filter(i -> openDishesReq.getReportCategoryList().contains(String.valueOf(i.getRcid())) && i.getDetailstatus() == 1).collect(Collectors.toList());
    } else if (openDishesReq.getType() == 2) {
      billdetailedlists = billdetailedlists.stream().filter(i -> openDishesReq.getReportCategoryList().contains(String.valueOf(i.getDishesid())) && i.getDetailstatus() == 1).collect(Collectors.toList());
    } else if (openDishesReq.getType() == 3) {
      // As in hurryDishes type 4, package sub-rows of a selected package go only into pzKds_list
      // for kitchen display; billdetailedlists keeps the rows selected by their own detail id.
      pzKds_list = billdetailedlists.stream().filter(i -> (openDishesReq.getReportCategoryList().contains(String.valueOf(i.getBilldetailedid())) || openDishesReq.getReportCategoryList().contains(String.valueOf(i.getPackageitemid()))) && i.getDetailstatus() == 1).collect(Collectors.toList());
      billdetailedlists = billdetailedlists.stream().filter(i -> openDishesReq.getReportCategoryList().contains(String.valueOf(i.getBilldetailedid())) && i.getDetailstatus() == 1).collect(Collectors.toList());
    }
    if (billdetailedlists == null || billdetailedlists.size() == 0) {
      resultMap.put("code", "0715");
      resultMap.put("msg", new HashedMap() {{
        put("Can'tstartthecookingoperation,becausethereisnodishwaitingfororder!", null);
      }});
      return resultMap;
    }
    billdetailedlistDao.openDishesByCategory(billdetailedlists);
    // Package rows that getPackDishesByOpen returns for the bill are opened in a second call,
    // after the selected rows and only when there are any.
    List<Billdetailedlist> packagebilldetailedlists = billdetailedlistDao.getPackDishesByOpen(billlist.getBillid());
    if (packagebilldetailedlists != null && packagebilldetailedlists.size() > 0) {
      billdetailedlistDao.openDishesByCategory(packagebilldetailedlists);
    }
    // The print code pair follows the type even when isAll is 1, so an isAll request with type 2
    // or 3 prints with the second pair.
    if (openDishesReq.getType() == null || openDishesReq.getType() == 1) {
      printService1.orderDishesPrint(billlist, billdetailedlists, table, "35", "75", null, "", printinfos, billdetailedlists);
    } else {
      printService1.orderDishesPrint(billlist, billdetailedlists, table, "10", "50", null, "", printinfos, billdetailedlists);
    }
    Parametersetting parametersetting = cacheService.getParameterSetting();
    if (parametersetting.getKds() == 1) {
      if (parametersetting.getKdstype() == 2) {
        kdsService.sayToKdsForChangedishes(billlist, table, billdetailedlists);
      } else if (parametersetting.getKdstype() == 1) {
        if (pzKds_list.size() == 0) {
          pzKds_list = billdetailedlists;
        }
        iKdsService.dishUp_Hurry(table, pzKds_list, 2);
      }
    }
    resultMap.put("code", "0");
    resultMap.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});
    return resultMap;
  }

  /**
   * One call that starts waiting dishes or, when none are waiting, urges them. Hurry types map to
   * open types as 1 to 1, 2 to 2, 3 to isAll 1, and 4 (detail ids) to 3. openDishes runs first;
   * only codes 0705 and 0715 lead to hurryDishes with the original request. Other failures, such
   * as 0002, are returned as they are. Example: urging dish 12 when all its rows are already
   * started gives 0715 from openDishes, then hurryDishes logs and prints the urge.
   */
  public Map<String, Object> hurryOpenDishes(HurryDishesReq hurryDishesReq) {
    Map<String, Object> resultMap = new HashMap<>();
    OpenDishesReq openDishesReq = new OpenDishesReq();
    openDishesReq.setTableNo(hurryDishesReq.getTableNo());
    openDishesReq.setReportCategoryList(hurryDishesReq.getList());
    openDishesReq.setIsAll(0);
    if (hurryDishesReq.getType() == 2) {
      openDishesReq.setType(2);
    } else if (hurryDishesReq.getType() == 1) {
      openDishesReq.setType(1);
    } else if (hurryDishesReq.getType() == 3) {
      openDishesReq.setIsAll(1);
      openDishesReq.setType(3);
    } else if (hurryDishesReq.getType() == 4) {
      openDishesReq.setType(3);
    }
    resultMap = openDishes(openDishesReq);
    // openDishes sets "code" on every path, so get("code") is not null here.
    if (resultMap.get("code").equals("0705") || resultMap.get("code").equals("0715")) {
      resultMap = hurryDishes(hurryDishesReq);
    }
    return resultMap;
  }

  @Override
  @Transactional
  public Map<String, Object> freeDishes(FreeDishesReq freeDishesReq, boolean flag) {
    Map<String, Object> resultMap = new HashMap<>();
    Billdetailedlist billdetailedlist = billdetailedlistDao.get(freeDishesReq.getBilldetailedId());
    if (billdetailedlist == null) {
      resultMap.put("code", "0711");
      resultMap.put("msg", new HashedMap() {{
        put("Billdetailsdonotexist", null);
      }});
      return resultMap;
    }
    Billlist billlist = new Billlist();
    billlist = billlistDao.get(billdetailedlist.getBillid());
    Table table = tableDao.get(billlist.getTableid());
    // Table number "0000" is exempt from the lock check and, further down, from the table status
    // update.
    if (!"0000".equals(table.getTableno()) && table.getIslock() == 1) {
      resultMap.put("code", "1");
      resultMap.put("msg", new HashedMap() {{
        put("Thetableislockedandnogiftdishisallowed.", null);
      }});
      return resultMap;
    }
    List<Integer> integers = new ArrayList<>();
    integers.add(billdetailedlist.getBilldetailedid());
    // freeFlag 为 0 时撤销赠送，否则赠送
    if (freeDishesReq.getFreeFlag() == 0) {
      List<Billfreedetailed> billfreedetaileds = billfreedetailedDao.getByBilldetailedid(billdetailedlist.getBilldetailedid());
      // Only the first gift record for the row is used.
      Billfreedetailed billfreedetailed = billfreedetaileds == null || billfreedetaileds.isEmpty() ? null : billfreedetaileds.get(0);
      // A non-zero count means a partial ungift, which only runs when a gift record exists. The
      // original row keeps the requested count and loses its gift flag. A copy with the remaining
      // count and the old flag becomes a new row, and the gift record moves to it. Example: a
      // gifted row of 3 with count 1 ends as row 1 (not gifted) plus a new row 2 (gifted), and the
      // record is set to count 2 on the new id.
      if (freeDishesReq.getCount() != 0) {
        if (billfreedetailed != null) {
          Billdetailedlist b1 = new Billdetailedlist();
          Billdetailedlist b2 = new Billdetailedlist();
          BeanUtils.copyProperties(billdetailedlist, b1);
          BeanUtils.copyProperties(billdetailedlist, b2);
          b1.setCount(freeDishesReq.getCount());
          b1.setFreeflag(0);
          b2.setCount(billdetailedlist.getCount() - freeDishesReq.getCount());
          billdetailedlistDao.updateCountAndFreeFlag(b1);
          // When the requested count equals the whole row, no split row is made, the gift record
          // is deleted and the row simply becomes not gifted.
          if (freeDishesReq.getCount().doubleValue() != billdetailedlist.getCount()) {
            insert(b2);
            billfreedetailedDao.updateCount(billfreedetailed.getBilldetailedid(), b2.getBilldetailedid(), billdetailedlist.getCount() - freeDishesReq.getCount());
          } else {
            billfreedetailedDao.deleteByDetailedid(billfreedetailed.getBilldetailedid());
          }
        }
      } else {
        // Count 0 ungifts the whole row. The flag is only written when it differs, and for a
        // package its sub-rows are updated through setPackagesFreeflag.
        if (billfreedetailed != null) {
          billfreedetailedDao.deleteByDetailedid(billfreedetailed.getBilldetailedid());
        }
        if (!Objects.equals(billdetailedlist.getFreeflag(), freeDishesReq.getFreeFlag())) {
          billdetailedlist.setFreeflag(freeDishesReq.getFreeFlag());
          billdetailedlistDao.update(billdetailedlist);
          if (billdetailedlist.getPackageflag() == 1) {
            billdetailedlistDao.setPackagesFreeflag(billdetailedlist.getBilldetailedid(), freeDishesReq.getFreeFlag());
          }
        }
      }
      //套餐菜品
      if (billdetailedlist.getPackageflag() == 1) {
        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getPackageDishes(billdetailedlist.getBilldetailedid());
        for (Billdetailedlist b : billdetailedlistList) {
          b.setFreeflag(0);
          billdetailedlistDao.update(b);
        }
      }
    } else {
      int billdetailedid = 0;
      double freeCount = 0;
      // A null isAll counts as 1, gifting the whole row. The row drops its single-dish discount
      // and special price and returns to its menu price pricea, but only when its gift flag
      // actually changes. The gift record below is inserted in either case.
      if (freeDishesReq.getIsAll() == null || freeDishesReq.getIsAll() == 1) {
        billdetailedid = billdetailedlist.getBilldetailedid();
        freeCount = billdetailedlist.getCount();
        if (!Objects.equals(billdetailedlist.getFreeflag(), freeDishesReq.getFreeFlag())) {
          billdetailedlist.setFreeflag(freeDishesReq.getFreeFlag());
          billdetailedlist.setDandiscountflag(0);
          billdetailedlist.setDandiscountreason("");
          billdetailedlist.setDiscount(100.0);
          billdetailedlist.setSpecialOffer(0);
          billdetailedlist.setPrice(billdetailedlist.getPricea());
          billdetailedlistDao.update(billdetailedlist);
          if (billdetailedlist.getPackageflag() == 1) {
            billdetailedlistDao.setPackagesFreeflag(billdetailedlist.getBilldetailedid(), freeDishesReq.getFreeFlag());
          }
        }
      } else {
        // Partial gift: the original row becomes the gifted part with the requested count and
        // weight (czcount). A copy taken before these changes keeps the rest, not gifted, as a new
        // row. Example: a row of count 5 weighing 2.5 with a request of 2 and 1.0 leaves a gifted
        // row 2/1.0 and a new row 3/1.5 that keeps the old price and discount.
        billdetailedid = billdetailedlist.getBilldetailedid();
        freeCount = freeDishesReq.getCount();
        double count = ComputeUtil.sub(billdetailedlist.getCount(), freeDishesReq.getCount());
        double czcount = ComputeUtil.sub(billdetailedlist.getCzcount(), freeDishesReq.getCzcount(), 3);
        Billdetailedlist billdetailedlist_split = new Billdetailedlist();
        BeanUtils.copyProperties(billdetailedlist, billdetailedlist_split);
        billdetailedlist.setCount(freeDishesReq.getCount());
        billdetailedlist.setCzcount(freeDishesReq.getCzcount());
        billdetailedlist.setValuationcount(billdetailedlist.getCzcount());
        // 重量不超过做法起步重量时按起步重量计价
        if (billdetailedlist.getPracticeid() != 0 && billdetailedlist.getPracticetype() == 1) {
          Dishespractice dishespractice = dishespracticeDao.getByDishespracticeM(billdetailedlist.getDishesid(), billdetailedlist.getPracticeid());
          if (billdetailedlist.getCzcount() <= dishespractice.getStartweight()) {
            billdetailedlist.setValuationcount(dishespractice.getStartweight());
          }
        }
        billdetailedlist.setFreeflag(freeDishesReq.getFreeFlag());
        billdetailedlist.setDandiscountflag(0);
        billdetailedlist.setDandiscountreason("");
        billdetailedlist.setDiscount(100.0);
        billdetailedlist.setPrice(billdetailedlist.getPricea());
        billdetailedlist.setSpecialOffer(0);
        billdetailedlistDao.update(billdetailedlist);
        billdetailedlist_split.setFreeflag(0);
        billdetailedlist_split.setCount(count);
        billdetailedlist_split.setCzcount(czcount);
        insert(billdetailedlist_split);
        // For rows with changnameflag 1, insertForFreeDishes is given the original id and the
        // split row's new id, which insert has just set on the bean.
        if (billdetailedlist_split.getChangnameflag() == 1) {
          billdetailedtmpDao.insertForFreeDishes(billdetailedid, billdetailedlist_split.getBilldetailedid());
        }
      }
      // The grant user is optional; without one the gifting user is also stored as the granting
      // user.
      Userinfo freeUser = userinfoDao.getByEpno(freeDishesReq.getFreeUser());
      Userinfo grantUser = null;
      if (freeDishesReq.getGrantUser() != null) {
        grantUser = userinfoDao.getByEpno(freeDishesReq.getGrantUser());
      }

      Billfreedetailed b1 = new Billfreedetailed();

      b1 = new Billfreedetailed();
      b1.setOgnid(billdetailedlist.getOgnid());
      b1.setBilldetailedid(billdetailedid);
      b1.setCount(freeCount);
      b1.setFreetime(new Date());
      b1.setRemark(freeDishesReq.getRemark());
      b1.setUseepid(billdetailedlist.getUseepid());
      b1.setWaiterepid(freeUser.getEpid());
      if (grantUser != null) {
        b1.setGrantepid(grantUser.getEpid());
      } else {
        b1.setGrantepid(freeUser.getEpid());
      }
      // The gift record's printbackflag copies whether the bill was printed (printflag 1) at the
      // moment of gifting.
      if (billlist.getPrintflag() == 1) {
        b1.setPrintbackflag(1);
      } else {
        b1.setPrintbackflag(0);
      }
      billfreedetailedDao.insert(b1);
    }
    // updateDandiscount runs on the one original row id in both gift and ungift paths.
    billdetailedlistDao.updateDandiscount(integers);
    List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
    // With flag false the totals are left as they are, but the bill fields below are still cleared
    // and saved.
    if (flag) {
      billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlists, null, -1, 1);
    }
    // After a dish change the bill counts as not printed and loses its discount scheme (dsid,
    // dstype), member price type and recoveuserid; the other changing methods clear the same
    // fields.
    billlist.setPrintflag(0);
    billlist.setDsid(0);
    billlist.setDstype(0);
    billlist.setMemberpricetype(0);
    billlist.setRecoveuserid(0);
    billlistDao.update(billlist);
    if (billlist.getSource() == 1) {
      String billid = billlist.getBillid();
      // billid is copied to a local so the lambda captures an effectively final value; deleteOrder
      // then runs in the pool after this method returns.
      threadPoolTaskExecutor.execute(new Thread(() -> saulPayService.deleteOrder(billid, "0")));
    }
    // An unlocked table is set back to status 1 after the change, except table "0000".
    if (!"0000".equals(table.getTableno())) {
      table.setTablestatus(1);
      tableDao.update(table);
    }
    resultMap.put("code", "0");
    resultMap.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});
    // Source 3 bills push status code 4 after a gift. The other codes in this file are 3 after a
    // return, 5 after a transfer, 6 after weighing and 7 after a discount or price change.
    if (billlist.getSource() == 3) {
      String outOrderid = billlist.getOutorderid();
      threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outOrderid, null, null, 4)));
    }
    return resultMap;
  }

  @Override
  public Map<String, Object> weighingDishes(WeighingDishesReq weighingDishesReq) {
    Map<String, Object> resultMap = new HashMap<>();
    Billdetailedlist billdetailedlist = billdetailedlistDao.get(weighingDishesReq.getBilldetailedId());
    if (billdetailedlist == null) {
      resultMap.put("code", "0711");
      resultMap.put("msg", new HashedMap() {{
        put("Billdetailsdonotexist", null);
      }});
      return resultMap;
    }
    Userinfo userinfo = new Userinfo();
    userinfo = userinfoDao.get(billdetailedlist.getWaiterepid());
    Billlist billlist = new Billlist();
    billlist = billlistDao.get(billdetailedlist.getBillid());
    Table table = tableDao.get(billlist.getTableid());
    billdetailedlist.setCzcount(weighingDishesReq.getCzCount());
    billdetailedlist.setValuationcount(weighingDishesReq.getCzCount());
    // 重量不超过做法起步重量时按起步重量计价
    if (billdetailedlist.getPracticeid() != 0 && billdetailedlist.getPracticetype() == 1) {
      Dishespractice dishespractice = dishespracticeDao.getByDishespracticeM(billdetailedlist.getDishesid(), billdetailedlist.getPracticeid());
      // Example: weighing 0.3 with a start weight of 0.5 stores czcount 0.3 and valuationcount
      // 0.5; at 0.6 both are 0.6.
      if (weighingDishesReq.getCzCount() <= dishespractice.getStartweight()) {
        billdetailedlist.setValuationcount(dishespractice.getStartweight());
      }
    }
    billdetailedlistDao.update(billdetailedlist);
    // The bill is rebuilt from rows read again after the update, so the new valuationcount counts
    // in the totals.
    billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlistDao.getByBillid(billlist.getBillid()), null, -1, 1);
    billlist.setPrintflag(0);
    billlist.setDsid(0);
    billlist.setDstype(0);
    billlist.setMemberpricetype(0);
    billlistDao.update(billlist);
    List<Billdetailedlist> billdetailedlists = new ArrayList<>();
    Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
    Reportcategory reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
    billdetailedlist.setDishesname(dishes.getDishesname());
    billdetailedlist.setDishesno(dishes.getDishesno());
    billdetailedlist.setRcname(reportcategory.getRcname());
    billdetailedlist.setRcno(reportcategory.getRcno());
    if (billdetailedlist.getPracticeid() != 0) {
      billdetailedlist.setPracticename(practiceDao.get(billdetailedlist.getPracticeid()).getPracticename());
    }
    billdetailedlists.add(billdetailedlist);
    printService1.orderDishesPrint(billlist, billdetailedlists, table, "27", "67", null, "", "", null);

    resultMap.put("code", "0");
    resultMap.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});
    if (billlist.getSource() == 3) {
      String outOrderid = billlist.getOutorderid();
      log.info("outOrderid---->" + outOrderid);
      threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outOrderid, null, null, 6)));
    }
    return resultMap;
  }

  @Override
  @Transactional
  public Map<String, Object> discountDishes(DiscountDishesReq discountDishesReq) {
    Map<String, Object> resultMap = new HashMap<>();
    Billdetailedlist billdetailedlist = billdetailedlistDao.get(discountDishesReq.getBilldetailedId());
    if (billdetailedlist == null) {
      resultMap.put("code", "0711");
      resultMap.put("msg", new HashedMap() {{
        put("Billdetailsdonotexist", null);
      }});
      return resultMap;
    }
    Billlist billlist = billlistDao.get(billdetailedlist.getBillid());
    Table table = tableDao.get(billlist.getTableid());
    if (discountDishesReq.getDiscount() == 100) {
      billdetailedlist.setDandiscountflag(0);
      billdetailedlist.setDandiscountreason("");
    }
    if (discountDishesReq.getDiscount() < 100) {
      billdetailedlist.setDandiscountflag(1);
      billdetailedlist.setDandiscountreason(discountDishesReq.getDiscountreason());
    }

    Userinfo grantUser = new Userinfo();
    // Spring's StringUtils.isEmpty is true for both null and "", so a blank grant user writes no
    // log.
    if (!StringUtils.isEmpty(discountDishesReq.getGrantUser())) {
      if (!Objects.equals(discountDishesReq.getGrantUser(), discountDishesReq.getDiscountUser())) {
        Billgrantlog billgrantlog = new Billgrantlog();
        billgrantlog.setBillid(billlist.getBillid());
        billgrantlog.setOgnid(cacheService.getOrganizations().getOgnid());
        billgrantlog.setBilldetailedid(billdetailedlist.getBilldetailedid());
        billgrantlog.setUseepid(userinfoDao.getByEpno(discountDishesReq.getDiscountUser()).getEpid());
        billgrantlog.setManagerepid(userinfoDao.getByEpno(discountDishesReq.getGrantUser()).getEpid());
        billgrantlog.setRemark(null);
        billgrantlog.setBgltime(new Date());
        // The log type name and id come from the privilege numbered "SingleDishesDiscount".
        Privilege privilege = privilegeDao.getByPvno("SingleDishesDiscount");
        billgrantlog.setBgltype(privilege.getPvname());
        billgrantlog.setBgltypeid(privilege.getPvid());
        billgrantlogDao.insert(billgrantlog);
      }
    }

    billdetailedlist.setExpandflag(0);
    billdetailedlist.setDiscount(discountDishesReq.getDiscount());
    // The price goes back to pricea and the special flags are cleared, so the discount applies to
    // the menu price. Example: a row on special at 30 with pricea 38 gets price 38 and
    // specialOffer 0, and a discount of 80 is stored with the flag set.
    billdetailedlist.setPrice(billdetailedlist.getPricea());
    billdetailedlist.setSpecialOffer(0);
    billdetailedlist.setFullcutflag(0);
    billdetailedlistDao.update(billdetailedlist);

    //套餐内的菜也折扣
    if (billdetailedlist.getPackageflag() == 1) {
      List<Billdetailedlist> billdetailedlists = new ArrayList<>();
      billdetailedlists = billdetailedlistDao.getPackageDishes(billdetailedlist.getBilldetailedid());
      billdetailedlists.forEach(i -> {
        i.setDiscount(discountDishesReq.getDiscount());
        i.setExpandflag(0);
        if (discountDishesReq.getDiscount() == 100) {
          i.setDandiscountflag(0);
        }
        if (discountDishesReq.getDiscount() < 100) {
          i.setDandiscountflag(1);
        }
        billdetailedlistDao.update(i);
      });
      billPriceService.conculatePackWeightPrice(billdetailedlist);
    }
    billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlistDao.getByBillid(billlist.getBillid()), null, -1, 1);
    billlist.setPrintflag(0);
    billlist.setDsid(0);
    billlist.setDstype(0);
    billlist.setMemberpricetype(0);
    billlist.setRecoveuserid(0);
    billlistDao.update(billlist);
    // The table is only written when its status is not already 1.
    if (table.getTablestatus() != 1) {
      table.setTablestatus(1);
      tableDao.update(table);
    }
    resultMap.put("code", "0");
    resultMap.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});
    if (billlist.getSource() == 1) {
      String billid = billlist.getBillid();
      threadPoolTaskExecutor.execute(new Thread(() -> saulPayService.deleteOrder(billid, "0")));
    }
    if (billlist.getSource() == 3) {
      String outOrderid = billlist.getOutorderid();
      log.info("outOrderid---->" + outOrderid);
      threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outOrderid, null, null, 7)));
    }
    return resultMap;
  }

  public Map<String, Object> updateWeight(List<UpdateWeightReq> listReq) {
    Map<String, Object> resultMap = new HashMap<>();
    for (UpdateWeightReq updateWeightReq : listReq) {
      billdetailedlistDao.updateWeight(updateWeightReq);
    }
    resultMap.put("code", "0");
    resultMap.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});
    return resultMap;
  }

  /**
   * Prints the customer's bill for the open bill of a table. Code 1 means an unknown table or no
   * open bill. The rows come from getBilldetailedlistForCustomer, and the operator number and
   * computer IP are passed on to the print service.
   */
  public Map<String, Object> customerPrint(String tableno, String epno, String computerIp) throws JsonProcessingException {
    Map<String, Object> resultMap = new HashMap<>();
    Table table = tableDao.getByTableno(tableno);
    if (table == null) {
      resultMap.put("code", "1");
      resultMap.put("msg", new HashedMap() {{
        put("Tablenumberisinvalid", null);
      }});
      return resultMap;
    }
    Billlist billlist = billlistDao.getByTableId(table.getTableid());
    if (billlist == null) {
      resultMap.put("code", "1");
      resultMap.put("msg", new HashedMap() {{
        put("Thetablehasnotbeenopened", null);
      }});
      return resultMap;
    }
    List<Billdetailedlist> billdetailedlists = printService.getBilldetailedlistForCustomer(billlist.getBillid(), 0, 1, 1, null, null);
    printService1.customerPrint(billdetailedlists, billlist, table, epno, computerIp, 1, 2);
    resultMap.put("code", "0");
    resultMap.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});
    return resultMap;
  }

  @Transactional
  public Map<String, Object> changePrice(int billdetailedid, double price, String acceptuser) {
    Billdetailedlist billdetailedlist = new Billdetailedlist();
    billdetailedlist = billdetailedlistDao.get(billdetailedid);
    Billlist billlist = new Billlist();
    billlist = billlistDao.get(billdetailedlist.getBillid());
    Table table = tableDao.get(billlist.getTableid());
    if (billdetailedlist.getIsnoweighing() == 1) {
      billlist.setConsume(billlist.getConsume() - billdetailedlist.getPrice() * billdetailedlist.getCzcount() + price * billdetailedlist.getCzcount());
    } else {
      billlist.setConsume(billlist.getConsume() - billdetailedlist.getPrice() * billdetailedlist.getCount() + price * billdetailedlist.getCount());
    }
    billdetailedlist.setPrice(price);
    billdetailedlist.setPricea(price);
    billdetailedlist.setPackdetailprice(price);
    if (!(acceptuser.equals(""))) {
      Userinfo userinfo = userinfoDao.getByEpno(acceptuser);
      if (userinfo != null) {
        billdetailedlist.setAcceptuser(userinfo.getEpid());
      }
    }

    billdetailedlistDao.update(billdetailedlist);
    // getBilllistNow is passed the bill with consume already moved, and the rows read again after
    // the update.
    billlist = billPriceService.getBilllistNow(table, billlist, billdetailedlistDao.getByBillid(billlist.getBillid()), null, -1, 1);
    billlist.setPrintflag(0);
    billlist.setDsid(0);
    billlist.setDstype(0);
    billlist.setMemberpricetype(0);
    billlistDao.update(billlist);
    // For a package, conculatePackWeightPrice runs only after the bill has been repriced and
    // saved.
    if (billdetailedlist.getPackageflag() == 1) {
      billPriceService.conculatePackWeightPrice(billdetailedlist);
    }
    Map<String, Object> map = new HashMap<>();
    map.put("code", "0");
    map.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});
    if (billlist.getSource() == 1) {
      String billid = billlist.getBillid();
      threadPoolTaskExecutor.execute(new Thread(() -> saulPayService.deleteOrder(billid, "0")));
    }
    if (billlist.getSource() == 3) {
      String outOrderid = billlist.getOutorderid();
      log.info("outOrderid---->" + outOrderid);
      threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outOrderid, null, null, 7)));
    }
    return map;
  }

  @Override
  @Transactional
  public Map<String, Object> handle(HandleDishQO handleDishQO) {
    Billlist billlist = new Billlist();
    Billlist targetBill = new Billlist();
    int type = 0; //1是转菜 2是免菜 3是退菜 4是免菜并退菜
    Map<String, Object> map = null;
    if (handleDishQO.getTransferDishesReq() != null) {
      // The source and target bills are found through their table numbers.
      billlist = billlistDao.getByTableId(tableDao.getByTableno(handleDishQO.getTransferDishesReq().getSourceTableNo()).getTableid());
      targetBill = billlistDao.getByTableId(tableDao.getByTableno(handleDishQO.getTransferDishesReq().getTargetTableNo()).getTableid());
      type = 1;
      boolean flag = false;
      if (handleDishQO.getFreeDishesReqList() == null && handleDishQO.getBackDishesReq() == null) {
        flag = true;
      }
      map = transferDishesService.transferDishes(handleDishQO.getTransferDishesReq(), flag);
      if (!"0".equals(map.get("code"))) {
        throw new BusinessException(map);
      }
    }
    List<FreeDishesReq> freeDishesReqList = handleDishQO.getFreeDishesReqList();
    if (freeDishesReqList != null && freeDishesReqList.size() > 0) {
      type = 2;
      // The bill for the gift step is taken from the first request's detail row.
      billlist = billlistDao.get(billdetailedlistDao.get(freeDishesReqList.get(0).getBilldetailedId()).getBillid());
      boolean flag = false;
      if (handleDishQO.getBackDishesReq() == null) {
        flag = true;
      }
      if (!flag) {
        type = 4;
      }
      for (FreeDishesReq freeDishesReq : freeDishesReqList) {
        map = freeDishes(freeDishesReq, flag);
        if (!"0".equals(map.get("code"))) {
          throw new BusinessException(map);
        }
      }
    }
    if (handleDishQO.getBackDishesReq() != null) {
      type = 3;
      billlist = billlistDao.getByTableId(tableDao.getByTableno(handleDishQO.getBackDishesReq().getTableNo()).getTableid());
      map = backDishesService.backDishes(handleDishQO.getBackDishesReq());
      if (!"0".equals(map.get("code"))) {
        throw new BusinessException(map);
      }
    }
    // billlist holds the bill of the last step that ran.
    if (billlist != null && billlist.getSource() == 3) {
      String outOrderid = billlist.getOutorderid();
      log.info("outOrderid---->" + outOrderid);
      if (type == 3 || type == 4) {
        threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outOrderid, null, null, 3)));
      } else if (type == 1) {
        threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outOrderid, null, null, 5)));
      } else if (type == 2) {
        threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outOrderid, null, null, 4)));
      }
    }
    // targetBill is set only by a transfer, and Objects.equals accepts a bill whose source is not
    // set, so without a transfer this is skipped. A source 3 target always gets code 5, even when
    // later steps ran.
    if (targetBill != null && Objects.equals(targetBill.getSource(), 3)) {
      String outOrderid = targetBill.getOutorderid();
      log.info("outOrderid---->" + outOrderid);
      threadPoolTaskExecutor.execute(new Thread(() -> weixOrderService.updateWeixOrder(outOrderid, null, null, 5)));
    }

    return map;
  }

  @Transactional
  public Map<String, Object> backDish(BackDishesReq backDishesReq) throws JsonProcessingException {

    Map<String, Object> map = null;
    List<FreeDishesReq> freeDishesReqList = new ArrayList<>();

    String tableNo = backDishesReq.getTableNo();

    Table table = tableDao.getByTableno(tableNo);
    if (table == null || table.getTablestatus() == 0) {
      map = new HashMap<>();
      map.put("code", "1");
      map.put("msg", new HashedMap() {{
        put("Thetabledoesnotexistorthetablestatusisincorrect.Itisnotallowedtowithdrawthedish!", null);
      }});
      return map;
    }
    Billlist billlist = billlistDao.getByTableId(table.getTableid());
    if (billlist == null) {
      map = new HashMap<>();
      map.put("code", "1");
      map.put("msg", new HashedMap() {{
        put("Therearenooutstandingbillsonthetable,anditisnotallowedtowithdrawthedish!", null);
      }});
      return map;
    }
    if (billlist == null) {
      map = new HashMap<>();
      map.put("code", "1");
      map.put("msg", new HashedMap() {{
        put("Thetablehasbeencheckedoutandnowithdrawsareallowed!", null);
      }});
      return map;
    }

    // Two copies of the request beans are made. backDishesList loses matched beans and later
    // carries their detail ids; backDishesList1 is only iterated, so removing from the other list
    // while looping is allowed. The request's own list is passed unchanged to backDishesService.
    List<BackDishesBean> backDishesList2 = backDishesReq.getBackDishesList();
    List<BackDishesBean> backDishesList = new ArrayList<>();
    for (BackDishesBean backDishesBean : backDishesList2) {
      BackDishesBean backDishesBean1 = new BackDishesBean();
      BeanUtils.copyProperties(backDishesBean, backDishesBean1);
      backDishesList.add(backDishesBean1);
    }

    List<BackDishesBean> backDishesList1 = new ArrayList<>();
    for (BackDishesBean backDishesBean : backDishesList) {
      BackDishesBean backDishesBean1 = new BackDishesBean();
      BeanUtils.copyProperties(backDishesBean, backDishesBean1);
      backDishesList1.add(backDishesBean1);
    }
    List<Billdetailedlist> backBilldetailedlistList = new ArrayList<>();
    List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billlist.getBillid());

    // Each bill row is matched to the first request bean with the same dish number whose count it
    // can cover, then the next row is checked. backDishesList1 is never pruned, so one bean can
    // match rows for several bill rows.
    for (Billdetailedlist billdetailedlist : billdetailedlistList) {
      for (BackDishesBean backDishesBean : backDishesList1) {
        if (billdetailedlist.getDishesno().equals(backDishesBean.getDishesNo())) {
          if (billdetailedlist.getCount() >= backDishesBean.getCount()) {
            backBilldetailedlistList.add(billdetailedlist);
            backDishesList.remove(backDishesBean);
            break;
          }
        }
      }
    }
    // Beans left in backDishesList get the detail id of the matched rows with the same dish
    // number; when several rows match, the last one wins.
    for (Billdetailedlist billdetailedlist : backBilldetailedlistList) {
      for (BackDishesBean backDishesBean : backDishesList) {
        if (billdetailedlist.getDishesno().equals(backDishesBean.getDishesNo())) {
          backDishesBean.setBilldetailedid(billdetailedlist.getBilldetailedid());
        }
      }
    }

    List<Integer> backDishIdList = backBilldetailedlistList.stream().map(it -> it.getDishesid()).collect(Collectors.toList());

    List<BenefitDetail> benefitDetailList = new ArrayList<>();
    Map<Integer, List<Billdetailedlist>> billdetailedlistMap = new HashMap<>();
    Map<Integer, List<Billdetailedlist>> benefitBilldetailedlistMap = new HashMap<>();
    // 汇总买赠送出的赠品，按主菜和赠品分组
    for (Billdetailedlist billdetailedlist : billdetailedlistList) {
      if (billdetailedlist.getFreeflag() == 1 && billdetailedlist.getByDishesId() != null && billdetailedlist.getByDishesId() != 0) {
        boolean flag = false;
        for (BenefitDetail benefitDetail : benefitDetailList) {
          if (billdetailedlist.getByDishesId().intValue() == benefitDetail.getByDishesId() && billdetailedlist.getDishesid().intValue() == benefitDetail.getDishesId()) {
            benefitDetail.setCount(benefitDetail.getCount() + billdetailedlist.getCount());
            flag = true;
            break;
          }
        }
        if (!flag) {
          BenefitDetail benefitDetail = new BenefitDetail();
          benefitDetail.setDishesId(billdetailedlist.getDishesid());
          benefitDetail.setByDishesId(billdetailedlist.getByDishesId());
          benefitDetail.setCount(billdetailedlist.getCount());
          benefitDetail.setProgramid(billdetailedlist.getProgramid());
          benefitDetailList.add(benefitDetail);
        }
        List<Billdetailedlist> list = benefitBilldetailedlistMap.get(billdetailedlist.getDishesid());
        if (Objects.isNull(list)) {
          list = new ArrayList<>();
          benefitBilldetailedlistMap.put(billdetailedlist.getDishesid(), list);
        }
        list.add(billdetailedlist);
      }
    }
    // 按菜品分组作为赠品主菜的明细
    for (Billdetailedlist billdetailedlist : billdetailedlistList) {
      boolean flag = false;
      for (BenefitDetail benefitDetail : benefitDetailList) {
        // 是某个赠品的主菜 && 本身非赠送 && 不是套餐项
        if (billdetailedlist.getDishesid().intValue() == benefitDetail.getByDishesId() && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getPackageitemid() == 0) {
          flag = true;
          break;
        }
      }
      if (flag) {
        List<Billdetailedlist> list = billdetailedlistMap.get(billdetailedlist.getDishesid());
        if (Objects.isNull(list)) {
          list = new ArrayList<>();
          billdetailedlistMap.put(billdetailedlist.getDishesid(), list);
        }
        list.add(billdetailedlist);
      }
    }

    // 主菜被退时，重新核对其赠品数量
    for (BenefitDetail benefitDetail : benefitDetailList) {
      // Only offers whose main dish is among the matched return rows are checked.
      if (backDishIdList.contains(benefitDetail.getByDishesId())) {
        // 找到对应的主菜的所有明细
        List<Billdetailedlist> billdetailedlists1 = billdetailedlistMap.get(benefitDetail.getByDishesId());
        // Earlier returns of these main dish rows are read, so their counts can be added back to
        // each row's count below.
        List<Billbackdetailed> billbackdetailedList = billbackdetailedDao.getByBilldetailedinvolveid(billdetailedlists1);
        BenefitVO benefitVO = benefitDao.getBenefit(benefitDetail.getProgramid(), benefitDetail.getByDishesId(), benefitDetail.getDishesId());
        if (benefitVO == null) {
          continue;
        }
        // 已赠送的数量
        double count = benefitDetail.getCount();
        // 赠送这些所需的主菜数量
        double byCount = count * benefitVO.getCount();
        // 退菜后剩余的主菜数量
        double currentByCount = 0.0;
        for (Billdetailedlist billdetailedlist : billdetailedlists1) {
          if (billdetailedlist.getDishesid().intValue() == benefitDetail.getByDishesId() && billdetailedlist.getFreeflag() != 1) {
            if (billdetailedlist.getCount() <= 0) {
              continue;
            }
            double c = billdetailedlist.getCount();
            for (Billbackdetailed billbackdetailed : billbackdetailedList) {
              if (Objects.equals(billdetailedlist.getBilldetailedid(), billbackdetailed.getBilldetailedinvolveid())) {
                c = c + billbackdetailed.getCount();
              }
            }
            if (c > 0) {
              currentByCount += c;
            }
          }
        }
        for (Billdetailedlist billdetailedlist : backBilldetailedlistList) {
          if (billdetailedlist.getDishesid().intValue() == benefitDetail.getByDishesId() && billdetailedlist.getFreeflag() != 1) {
            for (BackDishesBean backDishesBean : backDishesList) {
              if (Objects.equals(backDishesBean.getBilldetailedid(), billdetailedlist.getBilldetailedid())) {
                double c = backDishesBean.getCount();
                if (c > 0) {
                  currentByCount = currentByCount - c;
                }
              }
            }
          }
        }
        // Example: 4 main dishes with no earlier returns give currentByCount 4; returning 1 leaves
        // 3, so c is 4 - 3 = 1 and ceil(1 / 2) = 1 gift is ungifted.
        double c = byCount - currentByCount;
        // 剩余主菜不足以支撑已赠送的数量
        if (c > 0) {
          List<Billdetailedlist> billdetailedlists = benefitBilldetailedlistMap.get(benefitDetail.getDishesId());
          // Gift rows are sorted by sendtime, newest first, so the latest gifts are ungifted
          // first.
          billdetailedlists.sort((o11, o2) -> o2.getSendtime().compareTo(o11.getSendtime()));
          // 需要撤销赠送的数量
          c = Math.ceil(c / benefitVO.getCount());
          for (Billdetailedlist billdetailedlist : billdetailedlists) {
            if (c == 0) {
              break;
            }
            FreeDishesReq freeDishesReq = new FreeDishesReq();
            freeDishesReq.setFreeFlag(0);
            freeDishesReq.setBilldetailedId(billdetailedlist.getBilldetailedid());
            freeDishesReq.setRemark(billdetailedlist.getRemark());
            freeDishesReq.setFreeUser(backDishesReq.getBackUser());
            freeDishesReq.setGrantUser(backDishesReq.getGrantUser());
            freeDishesReq.setCzcount(0.0);
            // If the row covers what is left, only that count is ungifted and c drops to 0;
            // otherwise the whole row is ungifted and the rest goes to the next row. These
            // requests have freeFlag 0, so freeDishes takes its partial ungift path and does not
            // read isAll.
            if (c <= billdetailedlist.getCount()) {
              freeDishesReq.setCount(c);
              freeDishesReq.setIsAll(1);
              c = 0;
            } else {
              freeDishesReq.setCount(billdetailedlist.getCount());
              freeDishesReq.setIsAll(0);
              c = c - billdetailedlist.getCount();
            }
            freeDishesReqList.add(freeDishesReq);
          }
        }
      }
    }
    if (freeDishesReqList.size() != 0) {
      for (FreeDishesReq freeDishesReq : freeDishesReqList) {
        // flag false leaves repricing out of freeDishes.
        map = freeDishes(freeDishesReq, false);
        if (!"0".equals(map.get("code"))) {
          throw new BusinessException(map);
        }
      }
    }
    map = backDishesService.backDishes(backDishesReq);
    if (!"0".equals(map.get("code"))) {
      throw new BusinessException(map);
    }
    return map;
  }

  @Override
  public int insert(Billdetailedlist billdetailedlist) {
    billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid());
    return billdetailedlistDao.insert(billdetailedlist);
  }

  /**
   * 菜品拆分时复制做法：返回原明细的做法，明细id换成新明细id，由调用方入库
   */
  @Override
  public List<BilldetailedPractice> splitPractice(int billdetailedid, int newBilldetailedid) {
    // The DAO takes the new detail id first and the source id second.
    return billdetailedPracticeDao.getNewPracticeByBilldetailedid(newBilldetailedid, billdetailedid);
  }

  /**
   * 按菜谱菜品规格的餐盒费重新计算打包费，套餐子项不收打包费
   */
  @Override
  public void getPacking(Billdetailedlist billdetailedlist) {
    if (billdetailedlist.getPackagezfflag() != null && billdetailedlist.getPackagezfflag() != 0) {
      billdetailedlist.setPacking(0D);
      return;
    }
    Map<String, Object> mdpMap = new HashMap<>();
    mdpMap.put("menuid", billdetailedlist.getMenuid());
    mdpMap.put("dishesid", billdetailedlist.getDishesid());
    mdpMap.put("dnid", billdetailedlist.getDnid());
    Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);
    if (menudishesprice == null) {
      log.info("菜谱id({}),菜品id({}),规格id({}),在数据库中查找不到对应菜品，打包费记为0", billdetailedlist.getMenuid(), billdetailedlist.getDishesid(), billdetailedlist.getDnid());
      billdetailedlist.setPacking(0D);
    } else {
      // A null boxtotal counts as 0, so packing is always set after this method.
      billdetailedlist.setPacking(menudishesprice.getBoxtotal() == null ? 0D : menudishesprice.getBoxtotal());
    }
  }

  /**
   * 菜品转到另一账单时按目标账单的就餐方式(账单号首位)处理打包费：就餐方式不变时不处理，
   * 目标为1时打包费清零，目标为3(外带)时非套餐子项重新计算打包费
   */
  @Override
  public void validatePacking(Billlist sourceBilllist, Billlist targetBilllist, Billdetailedlist billdetailedlist) {
    // substring(0, 1) throws StringIndexOutOfBoundsException on an empty bill number. Target types
    // other than 1 and 3 leave packing unchanged. Example: a row moved from a bill numbered "3..."
    // to one numbered "1..." ends with packing 0.
    String sourceType = sourceBilllist.getBillno().substring(0, 1);
    String targetType = targetBilllist.getBillno().substring(0, 1);
    if (sourceType.equals(targetType)) {
      return;
    }
    if ("1".equals(targetType)) {
      billdetailedlist.setPacking(0D);
    } else if ("3".equals(targetType) && (billdetailedlist.getPackageitemid() == null || billdetailedlist.getPackageitemid() == 0)) {
      getPacking(billdetailedlist);
    }
  }

  /**
   * 菜谱按桌台和当前时段取，与就餐方式无关，同getExistDishes(tableno, ptid)
   */
  @Override
  public List<Menudishesprice> getExistDishes(int dningtype, String tableno, int ptid) {
    return getExistDishes(tableno, ptid);
  }
}
