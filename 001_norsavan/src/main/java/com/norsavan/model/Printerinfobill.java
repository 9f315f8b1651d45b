package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps printerinfobill rows, keyed by a caller-supplied pibguid and linked to a pitguid.
 */
@Data
@TableName("printerinfobill")
public class Printerinfobill {

    @TableId(type = IdType.INPUT)
    private String pibguid;
    private String pitguid;
    private Integer status;
}
