package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("shbilldetailedtpinfo")
public class ShbilldetailedtpInfo {

    private String billid;
    private Integer isfree;
    private Double freebillamount;
    private Double price;
    private Double benefitamount;
    private String billdetailedid;
}
