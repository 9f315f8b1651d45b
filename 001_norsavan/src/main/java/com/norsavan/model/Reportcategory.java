package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps reportcategory rows, each with a number, a name, a fatherid and a fathername. The database
 * assigns rcid.
 */
@Data
@TableName("reportcategory")
public class Reportcategory {

    private Integer fatherid;
    private String rcname;
    private String rcno;
    @TableId(type = IdType.AUTO)
    private Integer rcid;
    private String fathername;
}
