package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("shbilldetailedtps")
public class Shbilldetailedtps {

    private String billid;
    private Integer benefitflag;
    private String tpprice;
    private String count;
    private String benefitamount;
    private Double freebillamount;
}
