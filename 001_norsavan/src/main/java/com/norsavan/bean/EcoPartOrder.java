/*
 * Lombok @Data partial refund for an outorderid, listing its refunded lines as EcoPartOrderDetail.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class EcoPartOrder {

    private String outorderid;
    private String refundId;
    private Double refundPrice;
    private List<EcoPartOrderDetail> partItem;
}
