package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognbasestation")
public class Ognbasestation {

    private String basestationno;
    private String basestationtype;
    private String porttype;
    private String port;
    private Integer basestationid;
    private String kdsparameters;
}
