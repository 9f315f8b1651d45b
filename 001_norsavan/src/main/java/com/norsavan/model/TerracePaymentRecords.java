/*
 * Row of terracepaymentrecords for one paybillno, with payStatus, the Doubles amount, service and
 * platformamount, and the Date fields createdate and paytime.
 */
package com.norsavan.model;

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
    private Date paytime;
    private Double service;
    private Double platformamount;
}
