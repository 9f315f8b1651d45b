/*
 * Row of unionpay storing an outTradeNo under an id the database generates on insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("unionpay")
public class UnionPay {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private String outTradeNo;
}
