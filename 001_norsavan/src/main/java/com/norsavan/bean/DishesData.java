/*
 * Lombok @Data bean for one dish line. Fields without an initializer, such as price, amount and
 * withdrawmoney, stay null until set.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DishesData {

    // 打印任务列表（getPrintinfos）逐条读取名称、数量、规格、做法、状态和备注：
    // 只有备注（整段文本）的小票，其余这几项为空串和0
    private String remark = "";
    private String dishesno;
    private String dishesname = "";
    private String dnname = "";
    /**
     * Boxed Double that starts at 0d, so unboxing count on an unset bean gives 0.0 rather than a
     * NullPointerException.
     */
    private Double count = 0d;
    private String price;
    private String amount;
    private String detailstatus = "";
    private String practiceName = "";
    private String rcname;
    private String freestatus;
    private String countalias;
    private String scourcetableno;
    private Double withdrawmoney;
    private String number;
}
