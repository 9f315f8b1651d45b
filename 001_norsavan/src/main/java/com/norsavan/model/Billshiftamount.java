package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billshiftamount")
public class Billshiftamount {

    private Integer ognid;
    private String billshiftid;
    private Double amount;
    private Integer pmid;
    private String chackamount;
}
