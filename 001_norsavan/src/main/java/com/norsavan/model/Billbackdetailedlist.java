package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billbackdetailedlist")
public class Billbackdetailedlist {

    @TableId(type = IdType.INPUT)
    private Integer billdetailedid;
    private Integer billdetailedinvolveid;
    private Double count;
    private Integer ognid;
    private Double czcount;
    private Date dbacktime;
    private String remark;
    private Integer waiterepid;
    private Integer grantepid;
    private Integer useepid;
    private Integer printbackflag;
}
