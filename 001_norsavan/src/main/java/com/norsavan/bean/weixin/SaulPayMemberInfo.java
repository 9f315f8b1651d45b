/*
 * Member details attached to a payment check: cno, name, grade and grade_name, memberphone and a
 * Double balance.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class SaulPayMemberInfo {

    private String cno;
    private String name;
    private String grade;
    private String grade_name;
    private String memberphone;
    private Double balance;
}
