package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodbillpayinfo")
public class TakeOutFoodBillPayInfo {

    private String payid;
    private String uuid;
    private Integer waiterepid;
    private Integer paytype;
    private Long money;
    private String createtime;
    private String remark;
    private String orderid;
    private String type;
    private String baid;
}
