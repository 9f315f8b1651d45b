package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps province rows, each with a name and a fatherid. The database assigns provinceid on insert.
 */
@Data
@TableName("province")
public class Province {

    @TableId(type = IdType.AUTO)
    private Integer provinceid;
    private String provincename;
    private Integer fatherid;
}
