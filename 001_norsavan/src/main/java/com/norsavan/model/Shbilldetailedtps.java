package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("shbilldetailedtps")
public class Shbilldetailedtps {

    private String billid;
    private Integer benefitflag;
    private Double tpprice;
    private Double count;
    private Double benefitamount;
    private Double freebillamount;
    private String billdetailedid;
    private String billdetailedtpid;
}
