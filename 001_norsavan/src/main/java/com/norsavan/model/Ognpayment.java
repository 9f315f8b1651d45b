/*
 * Maps an ognpayment row pairing ognid with pmid under an ognpaymentid that the database generates
 * and copies back on insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognpayment")
public class Ognpayment {

    @TableId(type = IdType.AUTO)
    private Integer ognpaymentid;
    private Integer ognid;
    private Integer pmid;
}
