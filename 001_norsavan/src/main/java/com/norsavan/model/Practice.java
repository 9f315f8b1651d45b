package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("practice")
public class Practice {

    @TableId
    private Integer practiceid;
    private String practicename;
    private String practiceno;
    private String guqingtype;
}
