/*
 * Maps paymentextends rows. pmid is an ordinary column here, not a declared key, so MyBatis-Plus
 * by-id calls do not apply.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("paymentextends")
public class PaymentExtends {

    private Integer pmid;
    private Integer istipping;
    private String pmname;
}
