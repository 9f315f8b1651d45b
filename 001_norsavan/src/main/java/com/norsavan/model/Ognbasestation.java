/*
 * Maps an ognbasestation row of basestationno, types, port, kdsparameters, ognid, status and
 * computerip.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognbasestation")
public class Ognbasestation {

    private String basestationno;
    private Integer basestationtype;
    private Integer porttype;
    private String port;
    /**
     * With AUTO, basestationid comes from the database on insert, whereas Ognbasestationmealorder
     * takes it as input.
     */
    @TableId(type = IdType.AUTO)
    private Integer basestationid;
    private String kdsparameters;
    private Integer ognid;
    private Integer status;
    private String computerip;
}
