/*
 * Serves an external ordering channel: it accepts orders, lists orderable dishes and checks
 * tables. orderItem rejects any seq it has already seen, using a static list guarded by a static
 * lock so the check spans all instances and threads. It then parses the prods string into dish
 * ids, has IArrangeOrderReqService build an OrderDishesReq for table cno and passes it to
 * OrderDishesService. Responses use code 1 for success and 0 for failure.
 */
package com.norsavan.impl.hzzp;

import com.alibaba.fastjson.JSON;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.hzzp.CanOrderDishesInfo;
import com.norsavan.bean.hzzp.ResultBean;
import com.norsavan.bean.hzzp.ZpCanOrderDishes;
import com.norsavan.bean.hzzp.ZpOrderDishesBean;
import com.norsavan.bean.hzzp.ZpOrderItemInfo;
import com.norsavan.bean.hzzp.ZpTableBean;
import com.norsavan.bean.hzzp.ZpTableValidateBean;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.TableDao;
import com.norsavan.service.IArrangeOrderReqService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.hzzp.IHzzpService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class HzzpServiceImpl implements IHzzpService {
    private Logger _log = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private IArrangeOrderReqService iArrangeOrderReqService;

    @Autowired
    private LanguageDicService languageDicService;
    /**
     * Seqs are added but this class removes none, so a seq stays rejected while the class is
     * loaded. This holds even if its first order failed, because the seq is recorded before
     * ordering starts.
     */
    private static List<Long> repeatVerify = new ArrayList<>();
    private static Object LOCK = new Object();

    @Override
    public ResultBean orderItem(ZpOrderDishesBean zpOrderDishesBean) {
        ResultBean rb = new ResultBean();
        rb.setCode(1);
        rb.setMsg("Success");
        synchronized (LOCK){
            if(repeatVerify.contains(zpOrderDishesBean.getSeq())){
                rb.setCode(0);
                rb.setMsg("order repeat");
                return  rb;
            }else {
                repeatVerify.add(zpOrderDishesBean.getSeq());
            }
        }
        List<ZpOrderItemInfo> zpOrderItemInfos = spiltOrderItem(zpOrderDishesBean.getProds());
        OrderDishesReq orderDishesReq = iArrangeOrderReqService.getOrderDishesReq(zpOrderItemInfos.stream().map(i->i.getId()).collect(Collectors.toList()), zpOrderDishesBean.getCno(), 5);
        _log.info("转换下单参数----[{}]", JSON.toJSONString(orderDishesReq));
        Map<String, Object> map = orderDishesService.orderDishes(orderDishesReq);
        map = languageDicService.messageSourceUtil("", map);
        _log.info("收银下单业务返回----[{}]", JSON.toJSONString(map));
        // Only a code equal to the string "0" counts as success; otherwise the translated msg is
        // copied into the result.
        if(!map.get("code").equals("0")){
            rb.setCode(0);
            rb.setMsg(map.get("msg").toString());
        }
        return rb;
    }

    /**
     * Splits prods on '|' into items and each item on ','; field 1 becomes the integer id, field 2
     * the name, and field 0 is ignored. For "a,12,Tea|b,7,Rice" the ids are 12 and 7. An item with
     * fewer than three fields throws ArrayIndexOutOfBoundsException, and a non-numeric id throws
     * NumberFormatException.
     */
    private List<ZpOrderItemInfo> spiltOrderItem(String pros){
        List<ZpOrderItemInfo> zpOrderItemInfos = new ArrayList<>();
        String[] orderItmes = pros.split("\\|");
        for (String orderItme : orderItmes) {
            Object[] itemInfo = orderItme.split(",");
            ZpOrderItemInfo zpOrderItemInfo = new ZpOrderItemInfo();
            zpOrderItemInfo.setId(Integer.valueOf(itemInfo[1].toString()));
            zpOrderItemInfo.setName(String.valueOf(itemInfo[2]));
            zpOrderItemInfos.add(zpOrderItemInfo);
        }
        return zpOrderItemInfos;
    }

    @Override
    public ZpCanOrderDishes getCanOrderDishes() {
        ZpCanOrderDishes zpCanOrderDishes = new ZpCanOrderDishes();
        zpCanOrderDishes.setCode(1);
        zpCanOrderDishes.setMsg("Success");

        List<CanOrderDishesInfo> canOrderDishesInfos = menudishespriceDao.getHzzpDishes();
        // A null list from the DAO becomes an empty one, so prods is never null.
        zpCanOrderDishes.setProds(canOrderDishesInfos == null ? new ArrayList<>() : canOrderDishesInfos);
        return zpCanOrderDishes;
    }

    @Override
    public ZpTableBean tableVerify(ZpTableValidateBean zpTableValidateBean) {
        // An unknown cid yields a fresh bean with code 0; a found table with an empty name reports
        // its number as its name.
        ZpTableBean zpTableBean = tableDao.zpTableVerify(zpTableValidateBean.getCid());
        if(zpTableBean ==null){
            zpTableBean = new ZpTableBean();
            zpTableBean.setCode(0);
            zpTableBean.setMsg("table not found");
        }else {
            if(StringUtils.isEmpty(zpTableBean.getName())){
                zpTableBean.setName(zpTableBean.getNo());
            }
            zpTableBean.setCode(1);
            zpTableBean.setMsg("Success");
        }
        return zpTableBean;
    }
}
