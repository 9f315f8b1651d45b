/*
 * Maps invoicered: an FPQQLSH string with fpDm and fpHm, and no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("invoicered")
public class InvoiceRed {

    private String FPQQLSH;
    private String fpDm;
    private String fpHm;
}
