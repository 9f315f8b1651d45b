/*
 * Maps a menudishescost row for a dishesid and dnid, with prices, ratedcost, salenum and
 * guqingstaus; it has no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("menudishescost")
public class Menudishescost {

    private Integer dnid;
    private Integer dishesid;
    private Double dishesidprice;
    private String dnname;
    private Double ratedcost;
    private Integer type;
    private Integer salenum;
    private Integer guqingstaus;
}
