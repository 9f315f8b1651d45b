/*
 * Maps an invoicehead row and carries its detail lines alongside it in items.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("invoicehead")
public class InvoiceHead {

    private String FPQQLSH;
    private String XSF_NSRSBH;
    private String BZ;
    private String ORGCODE;
    private String SHMC;
    private String URL;
    private String RQSJ;
    private Double JSHJ;
    private String LYID;
    /**
     * With exist = false, items is not a column, so inserts skip it and selects leave it null
     * until it is set.
     */
    @TableField(exist = false)
    private List<InvoiceDetail> items;
}
