/*
 * Maps an orgeinvoicestore row of taxpayerId, taxpayerKey and an Integer taxrate; it has no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgeinvoicestore")
public class Orgeinvoicestore {

    private String taxpayerId;
    private String taxpayerKey;
    private Integer taxrate;
}
