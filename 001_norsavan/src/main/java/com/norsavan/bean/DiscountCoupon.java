/*
 * Plain Lombok @Data bean: getters, setters, equals, hashCode and toString are generated for its
 * four fields.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class DiscountCoupon {

    private String couponid;
    private List<String> discountNos;
    private Double discount;
    private Integer discountScope;
}
