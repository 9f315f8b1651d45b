package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("shbilllist")
public class Shbilllist {

    private Integer isnoopentable;
    private Double ratedcostamount;
    private String billtypes;
    private String calendate;
    private String paydate;
    private Integer businesstype;
    private Double bill_amount;
    private Integer fatherbillid;
}
