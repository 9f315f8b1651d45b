package com.norsavan.bean.remark;

import lombok.Data;

@Data
public class RemarkGroup {

    private Integer groupid;
    private Integer selectflag;
    private String selectcount;
    private String backcolor;
    private String order;
    private String remarktypename;
    private String remarks;
}
