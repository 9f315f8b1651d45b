/*
 * Maps one row of the billrecoverlog table. It records a bill's ids, amounts, table and staff ids
 * together with its recover time.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billrecoverlog")
public class Billrecoverlog {

    private Date paydate;
    private Date paytime;
    private Integer payshift;
    private Integer waiterepid;
    private String remark;
    private String billid;
    private String billno;
    private Integer ognid;
    private Double consume;
    private Integer member;
    private Date billrecovertime;
    private Integer managerepid;
    private Integer tableid;
    /**
     * IdType.ASSIGN_UUID: if billrecoverlogid is null at insert, MyBatis-Plus fills it with a
     * 32-character UUID string without dashes.
     */
    @TableId(type = IdType.ASSIGN_UUID)
    private String billrecoverlogid;
}
