/*
 * Maps the configure table, a set of settings held as strings and integer flags. It has no key
 * field, so rows are read and updated through query wrappers.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("configure")
public class Configure {

    /**
     * This flag is a String, while flags such as zeroreasonflag are Integer, so callers compare it
     * as text.
     */
    private String logisticsisopen;
    private String buttmode;
    private String config5;
    private String alipaymentchannel;
    private String paymentchannel;
    private String tablewxopnqrcodeurl;
    private String meituanurl;
    private String meituansecret;
    private String meituandeveloperid;
    private Integer zeroreasonflag;
    private String givecustom;
    private String freecustom;
    private String discountcustom;
    private Integer logotype;
    private Integer multilingual;
    private Integer tipping;
    private String logisticsbaseurl;
    private String logisticsapipwd;
    private String logisticsapikey;
    private String logisticspractice;
    private String ecoappkey;
    private String ecoappsecret;
    private String tablepayqrcodeurl;
    private Integer logisticstype;
    private String saulpayurl;
}
