package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("kdsevent")
public class KdsEvent {

    private String dishNo;
    private Integer count;
    private Integer dishId;
    private String unitId;
}
