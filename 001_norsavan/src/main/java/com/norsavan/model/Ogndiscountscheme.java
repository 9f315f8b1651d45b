/*
 * Maps an ogndiscountscheme row linking ognid to dsid with a status; the database generates
 * ogndiscountschemeid, and it is copied back after insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ogndiscountscheme")
public class Ogndiscountscheme {

    @TableId(type = IdType.AUTO)
    private Integer ogndiscountschemeid;
    private Integer ognid;
    private Integer dsid;
    private Integer status;
}
