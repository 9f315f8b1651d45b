/*
 * Maps one row of the cashbox table: a store, a time and a waiter id under an auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("cashbox")
public class Cashbox {

    /**
     * AUTO: cashboxid is assigned by the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer cashboxid;
    private Integer ognid;
    private Date time;
    private Integer waiterepid;
}
