/*
 * Lombok @Data request holding EcoNormalItem lines and several Integer flag fields; because these
 * are wrappers, unset flags are null rather than 0.
 */
package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class NewOrderReq {

    private String uuid;
    private String sid;
    private Integer people;
    private String tid;
    private String tableno;
    private String freememo;
    private Integer isprepay;
    private Integer source;
    private Integer ispos;
    private Integer ordertype;
    private Integer ispaid;
    private Integer quotaservice;
    private Integer teaservice;
    /**
     * Integer prices, matching the Integer price fields of EcoNormalItem.
     */
    private Integer total_price;
    private Integer customer_price;
    private List<EcoNormalItem> normalitems;
    private String outorderid;
}
