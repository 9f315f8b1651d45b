package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ordercheckdata")
public class OrderCheckData {

    private Integer ognId;
    private String payDate;
    private String billCount;
    private String billMoney;
    private String rechargeCount;
    private String rechargeMoney;
    private String rechargeBackCount;
    private String rechargeBackMoney;
    private String largeCount;
    private String largeMoney;
    private String spareCount;
    private String spareMoney;
}
