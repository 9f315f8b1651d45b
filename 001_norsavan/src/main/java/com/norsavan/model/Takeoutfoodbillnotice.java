/*
 * Row of takeoutfoodbillnotice keyed by an id the caller sets, holding raw data and reason text.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodbillnotice")
public class Takeoutfoodbillnotice {

    private Integer type;
    private String outorderid;
    @TableId(type = IdType.INPUT)
    private String id;
    private String orderid;
    /**
     * takeoutfoodbill and takeoutfoodbillCopy are exist = false: they are held in memory only and
     * never saved with this row.
     */
    @TableField(exist = false)
    private Takeoutfoodbill takeoutfoodbill;
    @TableField(exist = false)
    private Takeoutfoodbill takeoutfoodbillCopy;
    private String data;
    private String reason;
}
