/*
 * Mutable Lombok @Data holder for one payment row; @Data supplies getters, setters, equals,
 * hashCode and toString over every field, and a no-argument constructor.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class ReportMemberCityPaymentBean {

    private String pmname;
    private Integer pmid;
    /**
     * buluflag is a primitive int, so an unset value reads as 0, while the wrapper and String
     * fields start as null.
     */
    private int buluflag;
    private Double amount;
    private String rechargetype;
    private String membercardstr;
    private String memberno;
    private String membername;
    private String membertype;
    private String paytime;
    private String serialno;
    private Double totalamount;
    private Double freemoney;
    private String chargeremark;
}
