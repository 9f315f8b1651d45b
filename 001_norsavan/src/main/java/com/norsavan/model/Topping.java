package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("topping")
public class Topping {

    private String tpname;
    private Integer tpid;
    private Integer remarkid;
    private Double addprice;
    private String tpno;
    private String order;
}
