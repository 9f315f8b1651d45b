package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billdetailedpractice")
public class BilldetailedPractice {

    private String practiceid;
    private Integer practicetype;
    private String practiceamount;
    private Integer ognid;
}
