package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billdetailedkds")
public class Billdetailedkds {

    private Integer ognid;
    private String billid;
    private Integer billdetailedorder;
    private Integer billdetailedid;
    private Integer dishescount;
    private Integer iskdsserve;
    private String cookfirstid;
    private String cookstart;
    private String kdsrunnerstart;
    private String cooktime;
    private String opendishestime;
}
