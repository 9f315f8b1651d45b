/*
 * Maps one row of the billlist_wx table, keyed by a caller-supplied bill id string. Lombok's @Data
 * generates the accessors, equals, hashCode and toString used when MyBatis-Plus reads and writes
 * the row.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billlist_wx")
public class Billlist_WX {

    private Double tea;
    private Double discountamount;
    private Double dandiscountamount;
    private Double nodisamount;
    private Double candisamount;
    private Double lowcandisamount;
    private Double lownodisamount;
    /**
     * consume and lowest are Strings, while the other amounts in this class are Double, so callers
     * must parse them before doing arithmetic.
     */
    private String consume;
    private String lowest;
    private Double service;
    private Double serviceamount;
    /**
     * IdType.INPUT means MyBatis-Plus never generates billid, so it must be set before insert.
     */
    @TableId(type = IdType.INPUT)
    private String billid;
}
