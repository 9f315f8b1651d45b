package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dishespractice")
public class Dishespractice {

    private Integer price;
    private Double startweight;
    private Integer practicetype;
}
