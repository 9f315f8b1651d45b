package com.norsavan.model;

import cn.hutool.core.date.DateTime;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("terracepaymentrecords")
public class TerracePaymentRecords {

    private String paybillno;
    private Integer payStatus;
    private Double amount;
    private Integer tatype;
    private Date createdate;
    private DateTime paytime;
    private Double service;
    private Double platformamount;
}
