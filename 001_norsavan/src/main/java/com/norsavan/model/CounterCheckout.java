/*
 * Maps one row of the countercheckout table: order data as a string with an upload status.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("countercheckout")
public class CounterCheckout {

    private String orderdata;
    /**
     * The field name uploadstaus sets its column name, so its spelling must match the table.
     */
    private Integer uploadstaus;
    @TableId(type = IdType.AUTO)
    private Integer id;
}
