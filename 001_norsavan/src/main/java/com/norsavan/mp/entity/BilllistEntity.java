package com.norsavan.mp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * The bill row as the pay-confirmation service reads and flags it: the columns it uses of the
 * billlist table.
 */
@Data
@TableName("billlist")
public class BilllistEntity {

    @TableId(type = IdType.INPUT)
    private String billid;
    private String billno;
    @TableField("ispayconfirmed")
    private Integer isPayConfirmed;
    private Integer tableid;
    private Integer printflag;
    private Integer member;
}
