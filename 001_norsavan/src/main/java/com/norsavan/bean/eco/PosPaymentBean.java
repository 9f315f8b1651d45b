/*
 * Lombok @Data payment entry in PosCheckOutBean.merge_pay; it repeats the String member fields of
 * EcoMemberInfo beside Integer amounts.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class PosPaymentBean {

    private Integer wpaytype;
    private Integer pay_money;
    private String cno;
    private String grade;
    private String grade_name;
    private Integer stored_sale_pay;
    private Integer stored_money;
    private Integer integral_money;
}
