/*
 * Lombok @Data request to order dishes on a table or bill. It holds the DishesListBean list,
 * device and source details, bill and order ids, takeout fields and a batch id. dishestotalprice
 * is a primitive double that reads 0.0 when absent, while every other field is boxed or a
 * reference and stays null.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class OrderDishesReq {

    private Integer source;
    private List<DishesListBean> dishesList;
    private String tableNo;
    private String infokey;
    private String computerip;
    private Integer guqingFlag;
    private Integer choosepayment;
    private Integer menuid;
    private Integer ordertype;
    private Integer usingtype;
    private Integer devicetype;
    private Integer dningtype;
    private String epno;
    private String billid;
    private String billno;
    private Integer dsid;
    private Integer dstype;
    private Integer member;
    private double dishestotalprice;
    private Integer fatherbillid;
    private String outOrderid;
    private String openid;
    private String orderid;
    private String deviceno;
    private String ptid;
    private Integer rpdid;
    private String wmDayIndex;
    private Integer wmSource;
    private String dinningTime;
    private String wholenote;
    private String batchId;
    private Integer oid;
    private Integer appletPostOrder;
}
