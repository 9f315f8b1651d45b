/*
 * Maps one row of the billshiftamount table: an amount and a chackamount per pmid within a shift,
 * with no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billshiftamount")
public class Billshiftamount {

    private Integer ognid;
    private Integer billshiftid;
    private Double amount;
    private Integer pmid;
    private Double chackamount;
}
