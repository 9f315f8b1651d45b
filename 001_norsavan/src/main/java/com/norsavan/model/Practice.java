package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps practice rows, each with a number and a name plus guqingtype. The key practiceid is
 * auto-assigned by the database.
 */
@Data
@TableName("practice")
public class Practice {

    @TableId(type = IdType.AUTO)
    private Integer practiceid;
    private String practicename;
    private String practiceno;
    private Integer guqingtype;
}
