/*
 * Lombok @Data row in the list of TableBean; jointables holds ShareTableStatusBean entries, and
 * every scalar field is a wrapper or a String that may be null.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class TableInfoBean {

    private Integer groupno;
    private List<ShareTableStatusBean> jointables;
    private Integer tableid;
    private Integer shareflag;
    private Integer tablestatus;
    private Integer displayflag;
    private String teaname;
    private String servicename;
    private String billid;
    private Integer nobillcount;
    private Integer billcount;
    private Integer choosepayment;
    private String tablename;
    /**
     * message is an Integer here, while TableBillBean and UpdateTableBillReq hold message as a
     * String.
     */
    private Integer message;
    private Integer member;
    private Integer dishescount;
    private Double price;
    private Integer usingtype;
}
