/*
 * Entity for the backtakeoutfoodbilldetailed table: one refunded item with its name, count, prices
 * and status, tied to a refund by refundId.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("backtakeoutfoodbilldetailed")
public class Backtakeoutfoodbilldetailed {

    private String properties;
    private String itemname;
    private Double refundprice;
    private Double partcount;
    private String refundId;
    private String orderid;
    private String outorderid;
    private Double originalprice;
    private String itemmemo;
    private String dishsno;
    private String nature;
    private Integer ognid;
    private String partstatus;
}
