/*
 * Maps the billpackage table, pairing an auto-numbered row with a bill id string.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billpackage")
public class Billpackage {

    /**
     * AUTO key: leave null on insert and read it back afterwards.
     */
    @TableId(type = IdType.AUTO)
    private Integer billpackageid;
    private String billid;
}
