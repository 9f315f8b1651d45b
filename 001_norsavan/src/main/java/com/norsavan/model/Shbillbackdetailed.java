package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("shbillbackdetailed")
public class Shbillbackdetailed {

    private Integer billid;
    private String paydate;
    private Integer dishesid;
    private Integer dnid;
    private Integer rcid;
    private String practiceid;
    private String dishesname;
    private Integer isnoweighing;
    private String weighdnid;
    private Integer changnameflag;
    private Date sendtime;
    private Integer cdid;
    private Integer packageflag;
    private Integer packageitemid;
    private String billdetailedinvolveid;
    private Date dbacktime;
    private String mposrunnerend;
    private Double dishesamount;
    private Double tpamount;
    private String recovetime;
}
