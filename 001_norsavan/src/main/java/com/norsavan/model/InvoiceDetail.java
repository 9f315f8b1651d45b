/*
 * Maps one invoicedetail row; InvoiceHead keeps a list of these in its non-column items field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("invoicedetail")
public class InvoiceDetail {

    private Integer FPHXZ;
    private String XMMC;
    private String GGXH;
    private String DW;
    private Double XMSL;
    private Double XMJSHJ;
    private Double SL;
}
