/*
 * Lombok @Data description of an orderable dish. It holds prices and commissions, the chosen dn
 * and practice, lists of DishesPrice rows and DishespracticeBean options, and menu, flag and
 * timing fields. The four primitive int fields changenameflag, changepriceflag, type and
 * onlypackflag default to 0, and all the others are boxed and default to null.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class OrderDishesBean {

    private Integer isautoloadingpeople;
    private Integer isautoloadingtable;
    private List<DishesPrice> dishesPrices;
    /**
     * This is a boxed Boolean, so Lombok names its getter getIsduodanwei, and an unset value is
     * null rather than false.
     */
    private Boolean isduodanwei;
    private String dishesname;
    private Integer dishesid;
    private Integer dnid;
    private String dnname;
    private Integer practiceid;
    private String practicename;
    private List<DishespracticeBean> dishesPractices;
    private int changenameflag;
    private Integer packflag;
    private int changepriceflag;
    private Integer guqingflag;
    private Integer practicetype;
    private Double practiceprice;
    private Integer practiceguqingflag;
    private Integer mealmarkflag;
    private Integer mealmarkmax;
    private Double cookcommission;
    private Double deliverycommission;
    private Double price;
    private Double memberprice;
    private Double ordercommission;
    private Double ratedcost;
    private Double takeawaycommission;
    private Integer recccid;
    private Double packing;
    private int type;
    private Integer menuid;
    private String menuname;
    private String dishesno;
    private Integer isyudingdishes;
    private String yudingcount;
    private int onlypackflag;
    private Integer lengthtime;
    private Integer rcid;
    private Integer isnoproportionservice;
    private Integer isnominimum;
}
