/*
 * Holds one benefit program row; its numeric fields are primitives that read 0 when unset, its
 * string fields read null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BenefitVO {

    private int dishesid;
    private int benefitdishesid;
    private int programid;
    private double count;
    private String validtime;
    private String applytimes;
    private int timeflag;
    private String applytime;
    private int dnid;
    private int isingredientsgive;
    private int benefitdnid;
    private String programname;
    private double benefitvalue;
}
