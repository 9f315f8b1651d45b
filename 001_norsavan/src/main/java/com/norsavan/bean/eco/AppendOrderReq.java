/*
 * Lombok @Data request carrying EcoNormalItem lines beside String ids; total_price and
 * customer_price are Integer, unlike the Double prices in the non-eco beans.
 */
package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class AppendOrderReq {

    private String tid;
    private String sid;
    private String oid;
    private String freememo;
    private Integer ispos;
    private Integer total_price;
    private Integer customer_price;
    private List<EcoNormalItem> normalitems;
}
