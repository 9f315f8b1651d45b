package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("shbilldetailedtpinfo")
public class ShbilldetailedtpInfo {

    private String billid;
    private Integer isfree;
    private String freebillamount;
    private String price;
    private String benefitamount;
}
