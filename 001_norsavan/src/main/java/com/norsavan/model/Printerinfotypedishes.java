package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("printerinfotypedishes")
public class Printerinfotypedishes {

    private String guid;
    private String pitguid;
    private Integer dishesid;
    private Integer isnopractice;
}
