package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodbilldelivery")
public class Takeoutfoodbilldelivery {

    private String uuid;
    private String deliveryName;
    private Integer deliveryType;
    private String orderid;
    private String outorderid;
}
