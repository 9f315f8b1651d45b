/*
 * Row of withdrawmoney holding one amount with wmtype, payshift, waiterepid, grantepid and ognid,
 * under a database-generated withdrawmoneyid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("withdrawmoney")
public class Withdrawmoney {

    @TableId(type = IdType.AUTO)
    private Integer withdrawmoneyid;
    private Integer wmtype;
    private Integer payshift;
    private Double amount;
    private Integer waiterepid;
    /**
     * date and time are separate Date fields.
     */
    private Date date;
    private Date time;
    private Integer ognid;
    private Integer grantepid;
}
