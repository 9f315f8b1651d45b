/*
 * One payment of an order: pmid and a Double amount, member name, type, phone and number,
 * serialno, and the Integer fields storedpay, freepay and storedsalepay.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class PinzhiBillPay {

    private Integer pmid;
    private Double amount;
    private String membername;
    private Integer storedpay;
    private Integer freepay;
    private String membertype;
    private Integer storedsalepay;
    private String memberphone;
    private String serialno;
    private String memberno;
}
