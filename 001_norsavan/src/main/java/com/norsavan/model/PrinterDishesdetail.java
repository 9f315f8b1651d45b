package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps printerdishesdetail rows. Every field, count included, is a string, and the class has no
 * primary key.
 */
@Data
@TableName("printerdishesdetail")
public class PrinterDishesdetail {

    private String dishesname;
    private String count;
    private String dnname;
    private String practiceName;
    private String remark;
}
