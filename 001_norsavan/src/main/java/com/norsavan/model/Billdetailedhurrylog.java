package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billdetailedhurrylog")
public class Billdetailedhurrylog {

    private Integer bdhlid;
    private Integer ognid;
    private String billdetailedid;
    private String tableno;
    private Integer group;
    private Integer dishesname;
    private Date dordertime;
    private Date dtime;
    private Integer waiterepid;
}
