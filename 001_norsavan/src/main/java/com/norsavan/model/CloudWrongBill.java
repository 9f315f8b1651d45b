package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("cloudwrongbill")
public class CloudWrongBill {

    private String billid;
    private String payinfo;
    private String tableno;
    private String tablename;
    private Double meetmoney;
    private Double receivemoney;
    private Integer status;
    private Integer validatetype;
}
