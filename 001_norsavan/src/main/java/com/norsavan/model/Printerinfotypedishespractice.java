package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps printerinfotypedishespractice rows, keyed by a caller-set guid and carrying a pitguid.
 */
@Data
@TableName("printerinfotypedishespractice")
public class Printerinfotypedishespractice {

    @TableId(type = IdType.INPUT)
    private String guid;
    private String pitguid;
}
