/*
 * Holds a link between two dish ids with a count and programid.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BenefitDetail {

    private Integer byDishesId;
    private Integer dishesId;
    private Double count;
    private Integer programid;
}
