/*
 * Maps one row of the billshift table: a staff member's shift record for a store, with its in and
 * out times kept as strings.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billshift")
public class Billshift {

    private Integer useepid;
    private Integer shift;
    private Integer active;
    private String intime;
    private Integer ognid;
    private String paydate;
    /**
     * AUTO: the database numbers billshiftid, and the value is written back after insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer billshiftid;
    private Integer stid;
    private String epno;
    private String epname;
    private String outtime;
}
