/*
 * Bill identifiers with paydate, tableno and payinfo, all held as plain strings.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class SaulPayRepeat {

    private String billid;
    private String billno;
    private String paydate;
    private String tableno;
    private String payinfo;
}
