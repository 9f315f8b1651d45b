package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("withdrawmoney")
public class Withdrawmoney {

    private Integer wmtype;
    private Integer payshift;
    private String amount;
    private Integer waiterepid;
    private Date date;
    private Date time;
    private Integer ognid;
    private String grantepid;
}
