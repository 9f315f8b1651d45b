/*
 * Lombok @Data summary of one ordered dish line. It holds counts, czcount and valuationcount,
 * prices, practice details with a list of OrderPracticeReq, the send time as a Date, and Integer
 * flags for free, discount, package and checkout state. Every field is boxed or a reference, so
 * each one is null until set. paytime is a String, while sendtime is a Date.
 */
package com.norsavan.bean;

import java.util.Date;
import java.util.List;
import lombok.Data;

@Data
public class OrderDishesSummaryBean {

    private Integer alreadyorderdishes;
    private Integer backbilldetailedid;
    private Integer billdetailedid;
    private Double count;
    private Integer isnoweighing;
    private Double czcount;
    private Double valuationcount;
    private Integer menuid;
    private Integer dishesid;
    private String dishesname;
    private String dishesno;
    private Integer dnid;
    private String dnname;
    private Double pricea;
    private Double price;
    private Double practiceamount;
    private Date sendtime;
    private String useepname;
    private String remark;
    private Integer freeflag;
    private Integer dandiscountflag;
    private Integer specialOffer;
    private Integer packageflag;
    private Double packdetailprice;
    private Integer packageitemid;
    private Integer packagezfflag;
    private Double rpjiajiaamount;
    private String paytime;
    private List<OrderPracticeReq> orderPractices;
    private Integer benefitflag;
    private Integer practiceid;
    private String practicename;
    private Integer practicetype;
    private Integer isCheckout;
}
