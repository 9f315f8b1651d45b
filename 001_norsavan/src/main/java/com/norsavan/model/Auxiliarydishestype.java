package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("auxiliarydishestype")
public class Auxiliarydishestype {

    private Integer count;
    private Integer rpdtype;
    private String rpdname;
}
