package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("paymentrecords")
public class PaymentRecords {

    private String paybillno;
    private String trade_no;
    private String amount;
    private String pid;
}
