package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tabletype")
public class Tabletype {

    private String rtname;
    private Integer rtid;
}
