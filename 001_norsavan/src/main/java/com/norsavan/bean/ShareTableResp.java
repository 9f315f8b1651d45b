/*
 * Lombok @Data response that describes one table together with its bill. It holds two dish lists,
 * one of OrderDishesBean and one of AlreadyDishesBean, beside table, bill, staff, member and
 * amount fields. Every field is a wrapper or a String, so any value left unfilled stays null, and
 * callers that unbox fields such as tablestatus or consume must check for null first.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class ShareTableResp {

    private List<OrderDishesBean> dishesList;
    private Integer menuid;
    private Integer member;
    private Integer tablecount;
    private Integer printlines;
    private List<AlreadyDishesBean> orderDishesList;
    private Integer tableid;
    private String tableno;
    private String tablename;
    private Integer tablestatus;
    private String menuname;
    private Integer dningtype;
    private String billmessage;
    private Integer isCheckout;
    private Integer choosepayment;
    private Integer usingtype;
    private Integer nobillcount;
    private Integer billcount;
    private String billno;
    private String billid;
    private Integer paylines;
    private Double consume;
    private String datetime;
    private Integer senduserid;
    private String senduserno;
    private String sendusername;
    private Integer customPrint;
    private String useepname;
    private Double totalconsume;
    private String membername;
    private String memberno;
    private String membertype;
    private Integer membertypeid;
    private String memberphone;
    /**
     * Long, the only 64-bit integer in this bean; the other whole-number fields are Integer.
     */
    private Long openminutes;
    private Integer status;
    private String fastfoodno;
    private Double packing;
    private Integer dishescount;
    private String teaname;
    private String servicename;
    private Integer notype;
}
