package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps privilege rows, each with a number and a name. The database assigns pvid on insert.
 */
@Data
@TableName("privilege")
public class Privilege {

    private String pvname;
    @TableId(type = IdType.AUTO)
    private Integer pvid;
    private String pvno;
}
