/*
 * Maps an ogncostdepartment row pairing ognid with cdid under an ogncdtid that the database
 * generates and copies back after insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ogncostdepartment")
public class Ogncostdepartment {

    @TableId(type = IdType.AUTO)
    private Integer ogncdtid;
    private Integer ognid;
    private Integer cdid;
}
