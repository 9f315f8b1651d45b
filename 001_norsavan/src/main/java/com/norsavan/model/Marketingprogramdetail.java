package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("marketingprogramdetail")
public class Marketingprogramdetail {

    private Integer type;
    private Double value1;
    private String value2;
    private Double unlimited;
}
