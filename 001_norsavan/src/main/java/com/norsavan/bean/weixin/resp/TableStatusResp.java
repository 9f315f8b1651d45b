/*
 * Table status reply: tableno, status, outorderid and oid, and a WeixOrderInfo.
 */
package com.norsavan.bean.weixin.resp;

import com.norsavan.bean.weixin.WeixOrderInfo;
import lombok.Data;

@Data
public class TableStatusResp {

    private String tableno;
    private Integer status;
    private String outorderid;
    private String oid;
    private WeixOrderInfo order;
}
