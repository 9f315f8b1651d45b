package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dictionary")
public class Dictionary {

    private Integer dnid;
    private String dnname;
    private String dnno;
    private Integer dntype;
    private Integer brandid;
    private Integer order;
    private Integer fatherid;
    private Integer status;
    private Integer isdownload;
    private String brandnames;
}
