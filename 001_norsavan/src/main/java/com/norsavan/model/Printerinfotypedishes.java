package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps printerinfotypedishes rows, which tie a dishesid to a pitguid. The key guid is set by the
 * caller.
 */
@Data
@TableName("printerinfotypedishes")
public class Printerinfotypedishes {

    @TableId(type = IdType.INPUT)
    private String guid;
    private String pitguid;
    private Integer dishesid;
    private Integer isnopractice;
}
