package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Maps the shbilldetailedtpinfo table with BilldetailedtpInfo's fields plus these columns. Because
 * callSuper = true, equals and hashCode also include the parent's equals and hashCode.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("shbilldetailedtpinfo")
public class ShbilldetailedtpInfo extends BilldetailedtpInfo {

    private Integer isfree;
    private Double freebillamount;
    private Double price;
    private Double benefitamount;
    private String billdetailedid;
}
