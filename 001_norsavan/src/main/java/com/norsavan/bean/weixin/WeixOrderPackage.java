/*
 * One set-meal line of a WeixOrderInfo: main dishes, mandatory and optional items, quantity,
 * prices (price, orgprice, memberprice, aprice, realprice), gift, weigh and bargain markers,
 * coupon fields and identifiers. Lombok adds a builder and both constructors, and fields not set
 * through the builder stay null.
 */
package com.norsavan.bean.weixin;

import com.norsavan.model.MandatoryItem;
import com.norsavan.model.PackDefault;
import com.norsavan.model.PackOptional;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WeixOrderPackage {

    private List<PackDefault> maindish;
    private Double number;
    private List<MandatoryItem> mandatory;
    private List<PackOptional> optional;
    /**
     * A String here, while did on WeixOrderDishes is an Integer, so code handling both must
     * convert between the two.
     */
    private String did;
    private Double price;
    private String remark;
    private Boolean cpqflag;
    private String cpqRules;
    private String dishsno;
    private Double orgprice;
    private Double memberprice;
    private Integer bgift;
    private Integer isWeigh;
    private String bbuySno;
    private String bgiftSno;
    private Integer bmemberprice;
    private Integer bargainprice;
    private Integer cpqhasbeen;
    private Double aprice;
    private List<Integer> membergid;
    private Double realprice;
    private String name;
    private String pkid;
    private String dishimg;
    private Integer cpquse;
    private Integer singlediscount;
    private String uuid;
    private Integer dbid;
    private Integer type;
}
