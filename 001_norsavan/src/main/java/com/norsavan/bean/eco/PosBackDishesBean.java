/*
 * Lombok @Data request whose items list holds ItemsBean entries; source is a String here, unlike
 * the Boolean source of PosBillReverseReq.
 */
package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class PosBackDishesBean {

    private Integer total_price;
    private Integer customer_price;
    private String oid;
    private List<ItemsBean> items;
    private String source;
    private String reason;
    private Integer ispos;
}
