package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("printersloc")
public class Printersloc {

    private String pitguid;
    private String guid;
}
