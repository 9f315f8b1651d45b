package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps printerinfotype rows, keyed by a pitguid that the caller supplies before an insert.
 */
@Data
@TableName("printerinfotype")
public class Printerinfotype {

    @TableId(type = IdType.INPUT)
    private String pitguid;
    private Integer status;
}
