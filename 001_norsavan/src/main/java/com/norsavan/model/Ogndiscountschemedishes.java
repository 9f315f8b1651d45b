package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ogndiscountschemedishes")
public class Ogndiscountschemedishes {

    private String rcid;
    private String dishesid;
    private Integer discount;
}
