/*
 * One dish row for the lists in SaleOffBean, carrying its Menudishescost rows; @Data generates the
 * accessors.
 */
package com.norsavan.bean;

import com.norsavan.model.Menudishescost;
import java.util.List;
import lombok.Data;

@Data
public class SaleOffInfoBean {

    private Integer dnid;
    private String dnname;
    private int guqingtype;
    private Integer dishesid;
    private String dishesname;
    private Integer salenum;
    private List<Menudishescost> menudishescosts;
    private Integer guqingstaus;
    private Double dishesprice;
    private Double ratedcost;
    private Integer type;
    private String dishesno;
    /**
     * These three flags are primitive ints, so a row built without setting them reports 0 rather
     * than null, unlike guqingstaus and type.
     */
    private int periodsaleoff;
    private int daysaleoff;
    private int longsaleoff;
}
