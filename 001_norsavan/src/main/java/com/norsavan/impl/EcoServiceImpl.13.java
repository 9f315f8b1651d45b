/*
 * Checks the lines of a takeout bill against the store's dish list and its sold-out (沽清) records
 * before an order is taken. getUnExistsDishesName finds lines whose spec has no matching dish.
 * matchingTemporaryDish uses that check to move an unmatched line onto a temporary dish. The three
 * sold-out checks add the names of blocked dishes to a StringBuffer passed in by the caller, so
 * one buffer can gather the results of many lines and checks. Several methods change the detail
 * objects they are given, so the order of calls matters.
 */
package com.norsavan.impl;

import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OrderDishesBean;
import com.norsavan.common.Utils;
import com.norsavan.model.Guqing;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.service.EcoService;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {

    /**
     * Every rejection message in this class goes to this single logger named "eco".
     */
    private Logger logger = LoggerFactory.getLogger("eco");


    /**
     * Returns the package's sub-lines, or an empty list when the detail is not a package. When the
     * detail matches an un-ordered dish or has an unknown spec, it is rewritten in place onto the
     * first temporary dish, and dishesListBean records whether that happened.
     */
    private List<Takeoutfoodbilldetailed> matchingTemporaryDish(List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList,
                                                                List<OrderDishesBean> orderDishesBeanList,
                                                                List<Takeoutfoodbilldetailed> unOrderDishList,
                                                                List<OrderDishesBean> takeOutFoodDishes,
                                                                Takeoutfoodbilldetailed takeoutfoodbilldetailed,
                                                                DishesListBean dishesListBean){
        // Can only become true inside the guard below, so the later get(0) calls always see a
        // non-empty takeOutFoodDishes.
        boolean changnameflag = false;
        // A match counts when the un-ordered line is this line's parent package, or when it has
        // the same number, id, name and spec. An empty spec here equals "常规" there.
        if (!Utils.isListNull(takeOutFoodDishes) && !Utils.isListNull(unOrderDishList)){
            //查找与当前明细匹配的未点菜品（所属套餐或菜号、菜品、规格相同）
            List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList1 =
                    unOrderDishList.stream().filter(
                            un -> un.getTofbdid().equals(takeoutfoodbilldetailed.getPackageitemid()) ||
                                    (un.getDishsno().equals(takeoutfoodbilldetailed.getDishsno()) &&
                                            un.getItemid().equals(takeoutfoodbilldetailed.getItemid()) &&
                                            un.getItemname().equals(takeoutfoodbilldetailed.getItemname()) &&
                                            ("".equals(takeoutfoodbilldetailed.getProperties()) && "常规".equals(un.getProperties()) || un.getProperties().equals(takeoutfoodbilldetailed.getProperties())))
                    ).collect(Collectors.toList());
            // Any match means the line moves to the temporary dish.
            if (!Utils.isListNull(takeoutfoodbilldetailedList1)){
                changnameflag = true;
            }
            List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds = new ArrayList<>();
            takeoutfoodbilldetaileds.add(takeoutfoodbilldetailed);
            // This call also changes the detail: "常规" becomes an empty spec, and a spec match sets
            // dnId. A non-empty result means the spec is unknown, which also triggers the rewrite.
            if (this.getUnExistsDishesName(takeoutfoodbilldetaileds, orderDishesBeanList).length() > 0){
                changnameflag = true;
            }

        }

        List<Takeoutfoodbilldetailed> packitems = new ArrayList<>();
        //如果是套餐则获取所有的套餐明细
        if (takeoutfoodbilldetailed.getPackflag() == 1){
            // Sub-lines are gathered by tofbdid before any rewrite. The rewrite does not touch
            // tofbdid, so the order is not critical, but packitems must exist before the demotion
            // check.
            packitems = takeoutfoodbilldetailedList.stream().filter(packitem -> takeoutfoodbilldetailed.getTofbdid().equals(packitem.getPackageitemid())).collect(Collectors.toList());
        }

        if (changnameflag){
            takeoutfoodbilldetailed.setDnId(takeOutFoodDishes.get(0).getDnid());
            takeoutfoodbilldetailed.setDishsno(takeOutFoodDishes.get(0).getDishesno());
            takeoutfoodbilldetailed.setItemid(takeOutFoodDishes.get(0).getDishesid() + "");
            // The name must be built before setProperties below overwrites the spec. For example,
            // name "Noodles" with spec "Large" becomes "Noodles/Large".
            takeoutfoodbilldetailed.setItemname(StringUtils.isEmpty(takeoutfoodbilldetailed.getProperties()) ? takeoutfoodbilldetailed.getItemname() : takeoutfoodbilldetailed.getItemname() + "/" + takeoutfoodbilldetailed.getProperties());
            //没有套餐明细时按单品处理
            if (Utils.isListNull(packitems)){
                // A line flagged as a package that has no sub-lines in the bill is turned into a
                // single item.
                takeoutfoodbilldetailed.setBsetmeal(0);
                takeoutfoodbilldetailed.setPackflag(0);
            }
            // The spec field now holds the temporary dish's spec name, because the original spec
            // has been folded into the item name.
            takeoutfoodbilldetailed.setProperties(takeOutFoodDishes.get(0).getDnname());
            dishesListBean.setChangnameFlag(1);
            dishesListBean.setChangDishesName(takeoutfoodbilldetailed.getItemname());
        }else{
            // Resets both fields, so a reused bean does not keep an earlier line's result.
            dishesListBean.setChangnameFlag(0);
            dishesListBean.setChangDishesName("");
        }
        return packitems;
    }

    /**
     * Same sold-out rules as validateGuQing, but for one package sub-dish given by dnid and
     * dishesid. Logs use the names passed in, and the quantity test uses the whole package line's
     * item count.
     */
    private void validatePackDetailGuQing(Takeoutfoodbill takeoutfoodbill, StringBuffer dishesname, List<Guqing> soldOutDishes,
                                          boolean validateguqing, Takeoutfoodbilldetailed takeoutfoodbilldetailed,int packDetailedDnid,
                                          int packDetailedDishesid, String packDetailedDishesName, String packDetailedDishesNo){
        //验证套餐明细菜是否沽清
        if (validateguqing){
            for (Guqing soldOut : soldOutDishes) {
                // A record applies only when both dish id and spec id match.
                if (soldOut.getDishesid() == packDetailedDishesid && soldOut.getDnid() == packDetailedDnid) {
                    boolean guqing = false;
                    if (soldOut.getGuqingflag() == 1) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，套餐明细菜：" + packDetailedDishesNo + "/" + packDetailedDishesName + "已设置当餐沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 2) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，套餐明细菜：" + packDetailedDishesNo + "/" + packDetailedDishesName + "已设置当天沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 3) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，套餐明细菜：" + packDetailedDishesNo + "/" + packDetailedDishesName + "已设置永久沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 4 && Double.parseDouble(StringUtils.isEmpty(soldOut.getValue()) ? "0" : soldOut.getValue()) < takeoutfoodbilldetailed.getItemcount()) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，套餐明细菜：" + packDetailedDishesNo + "/" + packDetailedDishesName + "剩余可点数量：" + soldOut.getValue2() + "，不满足订单下单菜品数量，不能接单");
                        guqing = true;
                    }
                    if (guqing) {
                        // Names are joined with "、". A name is skipped when its text already
                        // appears anywhere in the buffer.
                        if (dishesname.length() == 0) {
                            dishesname.append(packDetailedDishesName);
                        } else {
                            if (dishesname.indexOf(packDetailedDishesName) == -1) {
                                dishesname.append("、");
                                dishesname.append(packDetailedDishesName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each sold-out record matching this line's dish and spec, flags 1 to 3 always block the
     * line. Flag 4 blocks it only when stock is short. The name of a blocked dish is appended to
     * dishesname.
     */
    private void validateGuQing(Takeoutfoodbill takeoutfoodbill, List<OrderDishesBean> orderDishesBeanList, StringBuffer dishesname, List<Guqing> soldOutDishes, boolean validateguqing, Takeoutfoodbilldetailed takeoutfoodbilldetailed) {
        if (validateguqing){
            for (Guqing soldOut : soldOutDishes) {
                // dnId is unboxed here, so it is read as an int for the comparison.
                if (soldOut.getDishesid() == takeoutfoodbilldetailed.getDishesid() && soldOut.getDnid() == takeoutfoodbilldetailed.getDnId().intValue()) {
                    List<OrderDishesBean> orderDishesBeans = orderDishesBeanList.stream().filter(o -> o.getDishesid() == soldOut.getDishesid() && o.getDnid() == soldOut.getDnid()).collect(Collectors.toList());
                    // The first order dish with the same dish and spec ids supplies the number and
                    // name used in the log and the buffer.
                    OrderDishesBean orderDishesBean = orderDishesBeans.get(0);

                    boolean guqing = false;
                    if (soldOut.getGuqingflag() == 1) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已设置当餐沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 2) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已设置当天沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 3) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已设置永久沽清，不能接单");
                        guqing = true;
                    } else if (soldOut.getGuqingflag() == 4 && Double.parseDouble(StringUtils.isEmpty(soldOut.getValue()) ? "0" : soldOut.getValue()) < takeoutfoodbilldetailed.getItemcount()) {
                        logger.info("订单编号：" + takeoutfoodbill.getOutorderid() + "，" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "剩余可点数量：" + soldOut.getValue2() + "，不满足订单下单菜品数量，不能接单");
                        guqing = true;
                    }
                    if (guqing) {
                        logger.info("菜品" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已沽清不能接单");
                        if (dishesname.length() == 0) {
                            dishesname.append(orderDishesBean.getDishesname());
                        } else {
                            if (dishesname.indexOf(orderDishesBean.getDishesname()) == -1) {
                                dishesname.append("、");
                                dishesname.append(orderDishesBean.getDishesname());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the sold-out value stored on the order dish itself. It runs only when auto-receive is 0
     * and no guqingflag was given.
     */
    private void checkGuQingDishes(int isautoreceive, Integer guqingflag, StringBuffer dishesname, Takeoutfoodbilldetailed takeoutfoodbilldetailed, OrderDishesBean orderDishesBean) {

        if (isautoreceive == 0 && guqingflag == null) {
            boolean checkguqing = false;

            // A value of -2 always blocks. A positive value blocks only when it is below the
            // ordered count: value 2 against count 3 blocks, while 0 or -1 never block.
            if (orderDishesBean.getGuqingflag() == -2) {
                checkguqing = true;
            } else if(orderDishesBean.getGuqingflag() > 0 && orderDishesBean.getGuqingflag() < takeoutfoodbilldetailed.getItemcount()) {
                checkguqing = true;
            }

            if (checkguqing) {
                logger.info("菜品" + orderDishesBean.getDishesno() + "/" + orderDishesBean.getDishesname() + "已沽清Eco不能接单");
                if (dishesname.length() == 0) {
                    dishesname.append(orderDishesBean.getDishesname());
                } else {
                    if (dishesname.indexOf(orderDishesBean.getDishesname()) == -1) {
                        dishesname.append("、");
                        dishesname.append(orderDishesBean.getDishesname());
                    }
                }
            }
        }
    }

    /**
     * Returns "name/spec" entries, joined with "、", for lines whose spec matches no dish. It
     * changes its input: "常规" specs are cleared, and a matched spec's dnId is written to the line.
     */
    public StringBuffer getUnExistsDishesName(List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList, List<OrderDishesBean> orderDishesBeanList){
        StringBuffer dishesname = new StringBuffer();
        for (Takeoutfoodbilldetailed takeoutfoodbilldetailed : takeoutfoodbilldetailedList) {
            if ("常规".equals(takeoutfoodbilldetailed.getProperties())){
                takeoutfoodbilldetailed.setProperties("");
            }
            // Lines with noorname null or 0 are never checked. 1 matches by dish number, and 2
            // matches by name plus package flag.
            if (takeoutfoodbilldetailed.getNoorname() != null && takeoutfoodbilldetailed.getNoorname() != 0) {
                int j = 0;

                //统计按菜号或菜名匹配到的菜品数量
                for (OrderDishesBean orderDishesBean : orderDishesBeanList) {
                    if (takeoutfoodbilldetailed.getNoorname() == 1){
                        if(orderDishesBean.getDishesno().equals(takeoutfoodbilldetailed.getDishsno())){
                            j++;
                        }
                    }else if (takeoutfoodbilldetailed.getNoorname() == 2){
                        if(takeoutfoodbilldetailed.getItemname().equals(orderDishesBean.getDishesname()) && takeoutfoodbilldetailed.getPackflag() == orderDishesBean.getPackflag() ){
                            j++;
                        }
                    }

                }
                // Exactly one candidate means the spec is not needed. With zero or several
                // candidates, the spec is still checked when one is given.
                if (j == 1){
                    //只匹配到一个菜品，不再按规格检查
                    continue;
                }else{
                    // With no spec to tell candidates apart, the line is accepted. This includes a
                    // line whose spec was cleared from "常规" above.
                    if (StringUtils.isEmpty(takeoutfoodbilldetailed.getProperties())){
                        //没有规格，不再按规格检查
                        continue;
                    }
                }

                //按规格查找匹配的菜品
                boolean exist = false;
                // The spec pass ignores the package flag, even in name mode. The first dish with
                // the same number or name and a spec name equal to the line's spec wins.
                for (OrderDishesBean orderDishesBean : orderDishesBeanList) {
                    if (takeoutfoodbilldetailed.getNoorname() == 1){
                        if(orderDishesBean.getDishesno().equals(takeoutfoodbilldetailed.getDishsno()) && orderDishesBean.getDnname().equals(takeoutfoodbilldetailed.getProperties())){
                            exist = true;
                            // Storing the matched spec id lets the later sold-out checks compare
                            // dnId against the right record.
                            takeoutfoodbilldetailed.setDnId(orderDishesBean.getDnid());
                            break;
                        }
                    }else if (takeoutfoodbilldetailed.getNoorname() == 2){
                        if(takeoutfoodbilldetailed.getItemname().equals(orderDishesBean.getDishesname()) && orderDishesBean.getDnname().equals(takeoutfoodbilldetailed.getProperties()) ){
                            exist = true;
                            takeoutfoodbilldetailed.setDnId(orderDishesBean.getDnid());
                            break;
                        }
                    }
                }

                // For example, two dishes numbered A01 with specs Large and Small, and a line
                // asking for Medium, adds "name/Medium" to the result.
                if (!exist){
                    if (dishesname.length() == 0){
                        dishesname.append(takeoutfoodbilldetailed.getItemname() + "/" + takeoutfoodbilldetailed.getProperties());
                    }else{
                        if (dishesname.indexOf(takeoutfoodbilldetailed.getItemname() + "/" + takeoutfoodbilldetailed.getProperties()) == -1){
                            dishesname.append("、");
                            dishesname.append(takeoutfoodbilldetailed.getItemname() + "/" + takeoutfoodbilldetailed.getProperties());
                        }
                    }

                }
            }
        }
        // An empty buffer means every checked line was matched.
        return dishesname;
    }

}
