/*
 * Maps an ogndiscountschemedishes row: a Double discount for a dsid, rcid and dishesid; it has no
 * key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ogndiscountschemedishes")
public class Ogndiscountschemedishes {

    private Integer rcid;
    private Integer dishesid;
    private Double discount;
    private Integer dsid;
}
