/*
 * Entity for the backtakeoutfoodbill table: a takeout refund with its order ids, type, refunded
 * price and ognid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("backtakeoutfoodbill")
public class Backtakeoutfoodbill {

    /**
     * With exist = false, MyBatis-Plus neither reads nor writes this list, so its lines must be
     * saved as Backtakeoutfoodbilldetailed rows of their own.
     */
    @TableField(exist = false)
    private List<Backtakeoutfoodbilldetailed> partItem;
    private String outorderid;
    /**
     * refundId is supplied by the caller (IdType.INPUT) and also appears as a field on each detail
     * line.
     */
    @TableId(type = IdType.INPUT)
    private String refundId;
    private Integer atype;
    private String orderid;
    private Double refundPrice;
    private Integer ognid;
}
