package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("printerinfotypedishespractice")
public class Printerinfotypedishespractice {

    private String guid;
    private String pitguid;
}
