/*
 * Maps an ordercheckdata row: for an ognId and a payDate string, it holds a count and a Double
 * money total for each of bills, recharges, recharge backs, large and spare entries; there is no
 * key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ordercheckdata")
public class OrderCheckData {

    private Integer ognId;
    private String payDate;
    private Integer billCount;
    private Double billMoney;
    private Integer rechargeCount;
    private Double rechargeMoney;
    private Integer rechargeBackCount;
    private Double rechargeBackMoney;
    private Integer largeCount;
    private Double largeMoney;
    private Integer spareCount;
    private Double spareMoney;
}
