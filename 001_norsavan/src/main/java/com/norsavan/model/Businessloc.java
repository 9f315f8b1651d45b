package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("businessloc")
public class Businessloc {

    private String blno;
    private String guid;
    private String blname;
    private Integer blid;
    private String status;
    private String ognid;
    private String order;
}
