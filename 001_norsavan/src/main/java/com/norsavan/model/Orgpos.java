package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgpos")
public class Orgpos {

    private String deviceno;
    private String orgpospwd;
    private Integer ognid;
    private String orgposno;
}
