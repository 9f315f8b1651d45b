/*
 * Entity for billdetailedtmp: a bill line's dish, ognid and price.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billdetailedtmp")
public class Billdetailedtmp {

    private String dishesname;
    /**
     * The line id is supplied by the caller (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private Integer billdetailedid;
    private Integer dishesid;
    private Integer ognid;
    private Double price;
}
