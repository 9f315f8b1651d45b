package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billdetailedlistpms")
public class BilldetailedlistPms {

    private Boolean isAll;
    private String billdetailedidOld;
    private String billdetailedidNew;
    private String billdetailedid;
    private String count;
    private String sendtime;
}
