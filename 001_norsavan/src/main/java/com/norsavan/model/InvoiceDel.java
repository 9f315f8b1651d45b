/*
 * Row of invoicedel holding the strings FPQQLSH and XSF_NSRSBH; it has no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("invoicedel")
public class InvoiceDel {

    private String FPQQLSH;
    private String XSF_NSRSBH;
}
