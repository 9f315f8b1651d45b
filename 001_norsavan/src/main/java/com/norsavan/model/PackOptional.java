package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("packoptional")
public class PackOptional {

    private Double number;
    @TableId
    private String id;
    private String duid;
    private String rpdid;
    private Double aprice;
    private Integer practiceid;
    private String name;
    private String dishsno;
}
