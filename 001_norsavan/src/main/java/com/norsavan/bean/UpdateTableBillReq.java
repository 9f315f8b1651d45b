/*
 * Lombok @Data request whose fields are all wrappers or Strings, so any value not sent stays null.
 * Each of the three Double price fields is followed by a String field with the same stem ending in
 * accredit.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class UpdateTableBillReq {

    private String tableNo;
    private String useEpNo;
    private Integer member;
    private String epno;
    private Integer checkflag;
    private Double teaPrice;
    private String teaaccredit;
    private Double servicePrice;
    private String serviceaccredit;
    private Double serviceproportion;
    private String serviceproportionaccredit;
    private Integer dcbflag;
    private String message;
    private Integer tables;
}
