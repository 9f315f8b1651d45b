package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("remarktype")
public class RemarkType {

    private Integer remarkid;
    private Integer selectflag;
    private String selectcount;
    private String backcolor;
    private String order;
    private String remarktypename;
}
