package com.norsavan.bean;

import lombok.Data;

@Data
public class OrderPracticeReq {

    private String practiceid;
    private String practicename;
    private String practiceamount;
}
