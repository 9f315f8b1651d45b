/*
 * Table status query by tableno and outorderid strings.
 */
package com.norsavan.bean.weixin.req;

import lombok.Data;

@Data
public class TableStatusReq {

    private String tableno;
    private String outorderid;
}
