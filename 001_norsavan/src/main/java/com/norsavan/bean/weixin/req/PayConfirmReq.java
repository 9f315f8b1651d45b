/*
 * Payment confirmation request for one billNo and tableNo.
 */
package com.norsavan.bean.weixin.req;

import lombok.Data;

@Data
public class PayConfirmReq {

    private String billNo;
    private String tableNo;
}
