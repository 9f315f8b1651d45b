/*
 * Payment check bundle: table, a SaulPayCheckData, member info under wlife and the pay_info list.
 */
package com.norsavan.bean.weixin;

import java.util.List;
import lombok.Data;

@Data
public class SaulPayCheck {

    private String table;
    private SaulPayCheckData data;
    private SaulPayMemberInfo wlife;
    private List<SaulPayCheckInfo> pay_info;
}
