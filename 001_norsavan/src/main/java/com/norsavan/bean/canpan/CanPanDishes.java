/*
 * Holds the same fifteen fields with the same types as CanPanDishs, only in a different order, so
 * their toString output lists the fields differently; shortkey and shotkey are separate fields.
 */
package com.norsavan.bean.canpan;

import lombok.Data;

@Data
public class CanPanDishes {

    private String vid;
    private String name;
    private String unit;
    private Double price;
    private Double price1;
    private Double price2;
    private String category;
    private String shortkey;
    private String shotkey;
    private String vno;
    private String name2;
    private String vname;
    private String deptname;
    private String status;
    private Integer code;
}
