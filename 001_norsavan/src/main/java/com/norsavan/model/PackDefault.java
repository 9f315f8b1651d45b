package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("packdefault")
public class PackDefault {

    private Double number;
    @TableId
    private String id;
    private String duid;
    private Integer practiceid;
    private String name;
    private String dishsno;
}
