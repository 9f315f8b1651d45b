package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billtableusing")
public class Billtableusing {

    private Integer useflag;
    private String useepname;
    private Integer useepid;
    private String computername;
    private String group;
    private String tableno;
}
