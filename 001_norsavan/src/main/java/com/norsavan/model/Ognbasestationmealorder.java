package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognbasestationmealorder")
public class Ognbasestationmealorder {

    private String basestationno;
    private String kdsparameters;
    private String zdtype;
    private Integer isdownload;
}
