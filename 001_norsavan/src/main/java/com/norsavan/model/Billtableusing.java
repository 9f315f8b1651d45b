/*
 * Maps one row of the billtableusing table, which records who is using a table, keyed by the
 * caller-supplied table number.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billtableusing")
public class Billtableusing {

    private Integer useflag;
    private String useepname;
    private Integer useepid;
    private String computername;
    /**
     * group is an SQL reserved word, so the column name is given in backticks to keep generated
     * SQL valid.
     */
    @TableField("`group`")
    private String group;
    /**
     * INPUT key: tableno must be set before insert.
     */
    @TableId(type = IdType.INPUT)
    private String tableno;
}
