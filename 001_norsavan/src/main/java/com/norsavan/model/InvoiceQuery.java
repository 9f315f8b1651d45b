/*
 * Maps invoicequery, which holds a single fpqqlsh string and no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("invoicequery")
public class InvoiceQuery {

    private String fpqqlsh;
}
