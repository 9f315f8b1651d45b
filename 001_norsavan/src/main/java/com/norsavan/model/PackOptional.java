/*
 * Maps packoptional rows through MyBatis-Plus, and lets callers build one with Lombok's builder or
 * its all-args constructor. The toppingorders list travels with the object but is never stored.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.norsavan.bean.dish_order.ToppingOrderReq;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("packoptional")
public class PackOptional {

    private Double number;
    /**
     * With IdType.INPUT, MyBatis-Plus generates no key: the caller must set id before an insert.
     */
    @TableId(type = IdType.INPUT)
    private String id;
    private String duid;
    private String rpdid;
    private Double aprice;
    private Integer practiceid;
    private String name;
    private String dishsno;
    /**
     * exist = false keeps the list out of SQL, so rows read back carry null here.
     */
    @TableField(exist = false)
    private List<ToppingOrderReq> toppingorders;
}
