package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

/**
 * Maps refundrecords rows, which have no declared key. paydate is stored as text while paytime is
 * a Date.
 */
@Data
@TableName("refundrecords")
public class RefundRecords {

    private Integer passages;
    private String billno;
    private Integer pmtype;
    private Double amount;
    private String billid;
    private Integer ognid;
    private Integer payuserid;
    private Integer payshift;
    private String paydate;
    private Date paytime;
    private Integer refundtype;
    private Integer paylines;
    private Integer pmid;
}
