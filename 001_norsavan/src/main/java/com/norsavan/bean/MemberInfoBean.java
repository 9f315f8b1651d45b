/*
 * Lombok @Data member summary. The balance and credit amounts are Integer here, and
 * receive_coupons is a single string.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class MemberInfoBean {

    private String cno;
    private String name;
    private String grade;
    private String grade_name;
    private Integer balance;
    private Integer credit;
    private Integer receive_credit;
    private String receive_coupons;
}
