package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("shbillpay")
public class Shbillpay {

    private String billno;
    private String bill_num;
    private Integer pmid;
    private String paysubchannel;
    private Integer payplatform;
    private Integer storedpay;
    private Integer storedsalepay;
    private String billid;
    private String billpayid;
}
