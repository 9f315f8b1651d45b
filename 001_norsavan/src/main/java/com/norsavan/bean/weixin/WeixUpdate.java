/*
 * Member data: mobile, openid, name, balance, grade, cno, charge_mode and the member's WeixCoupons
 * list.
 */
package com.norsavan.bean.weixin;

import java.util.List;
import lombok.Data;

@Data
public class WeixUpdate {

    private String mobile;
    private String openid;
    private String name;
    private Double balance;
    private String grade;
    private String cno;
    private Integer charge_mode;
    private List<WeixCoupons> coupons;
}
