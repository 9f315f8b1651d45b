/*
 * Maps an invoiceinfo row linking ognid and billid to an invoicecode, a businesstype and a paydate
 * string; it has no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("invoiceinfo")
public class InvoiceInfo {

    private Integer ognid;
    private String billid;
    private String invoicecode;
    private Integer businesstype;
    private String paydate;
}
