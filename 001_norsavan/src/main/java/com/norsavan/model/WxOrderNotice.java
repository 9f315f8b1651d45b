package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("wxordernotice")
public class WxOrderNotice {

    private String outorderid;
    private Integer source;
    private Integer status;
    private Double grantinvoice;
    private String qch;
}
