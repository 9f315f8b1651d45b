package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("packagedetailed")
public class Packagedetailed {

    private Integer dishesid;
    private Integer pdtype;
    private Integer dnid;
    private String dishesname;
    private Integer guqingflag;
    private String packaged;
    private String pdid;
    private Double czcount;
    private Double rpjiajiaamount;
    private String rpdid;
    private String count;
    private Double price;
    private Integer practiceid;
    private Double maxcount;
    private String ipadpic;
}
