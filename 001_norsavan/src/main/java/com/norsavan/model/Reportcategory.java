package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("reportcategory")
public class Reportcategory {

    private Integer fatherid;
    private String rcname;
    private String rcno;
    private Integer rcid;
    private String fathername;
}
