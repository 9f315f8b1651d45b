package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps printersloc rows. pdguid is the caller-supplied key, while guid is an ordinary column.
 */
@Data
@TableName("printersloc")
public class Printersloc {

    @TableId(type = IdType.INPUT)
    private String pdguid;
    private String pitguid;
    private String guid;
    private Integer blid;
}
