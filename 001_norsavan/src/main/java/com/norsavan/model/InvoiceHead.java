package com.norsavan.model;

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
    private String JSHJ;
    private String LYID;
    private List<InvoiceDetail> items;
}
