/*
 * Lombok @Data response that holds EcoNormalItem lines with String oid, tid and uuid fields and
 * Integer totals.
 */
package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class GetOrderDetailResp {

    private String oid;
    private String uuid;
    private Integer people;
    private String tid;
    private String tableno;
    private Integer total_price;
    private Integer customer_price;
    private List<EcoNormalItem> items;
}
