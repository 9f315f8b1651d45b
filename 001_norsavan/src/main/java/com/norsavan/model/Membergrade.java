package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("membergrade")
public class Membergrade {

    private String brandid;
    private Integer mbgid;
    private Integer status;
    private String mbgname;
    private String mbgmode;
    private String mbgnum;
    private String mbgtitle;
    private String mbgprivileges;
    private String mbgsummaries;
    private String mbgchargeflag;
    private String mbgcreditflag;
    private String mbgcreditprice;
    private String mbgmemberdiscount;
}
