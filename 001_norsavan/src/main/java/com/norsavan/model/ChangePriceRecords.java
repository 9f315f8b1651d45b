package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("changepricerecords")
public class ChangePriceRecords {

    private String acceptuser;
    private Integer billdetailedid;
    private Integer dishesid;
    private Integer count;
    private Integer billid;
    private String billno;
    private Integer changnameflag;
    private String dishesname;
    private String dishesno;
    private Date checktime;
    private Date opentime;
    private Integer ognid;
    private Double pricea;
    private Integer price;
    private Integer createuser;
    private Integer tableid;
    private String totalprice;
}
