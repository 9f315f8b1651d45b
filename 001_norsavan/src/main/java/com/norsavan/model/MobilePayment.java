/*
 * Maps a mobilepayment row of channel strings and Integer gateway and isotherpay values; it has no
 * key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("mobilepayment")
public class MobilePayment {

    private String alipaymentchannel;
    private String paymentchannel;
    private Integer wxpaymentgateway;
    private Integer alipaymentgateway;
    private Integer isotherpay;
}
