package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("brandparameterset")
public class Brandparameterset {

    private String value3;
    private String value4;
    private String value5;
    private String lengthtime;
    private String remarkcustom;
    private Integer parentchildflag;
    private Integer brandid;
    private String meituanAllinPayAppkey;
    private String meituanAllinPayAppSecret;
}
