package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billfreedetailedlist")
public class Billfreedetailedlist {

    @TableId(type = IdType.INPUT)
    private Integer billdetailedid;
    private Integer ognid;
    private Double count;
    private Date freetime;
    private Integer waiterepid;
    private Integer useepid;
    private Integer printbackflag;
    private Integer grantepid;
    private String remark;
}
