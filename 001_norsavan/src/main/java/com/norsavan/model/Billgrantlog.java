package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billgrantlog")
public class Billgrantlog {

    private Integer billid;
    private Integer ognid;
    private Integer billdetailedid;
    private Integer useepid;
    private Integer managerepid;
    private String remark;
    private Date bgltime;
    private String bgltype;
    private Integer bgltypeid;
}
