/*
 * Holds a buffet table's status, member and pay counts, price and meal-mark data, with lists of
 * Menucrowdprice, Mealmarkdishes and BuffetMemberResp rows; every field is boxed and may be null.
 */
package com.norsavan.bean;

import com.norsavan.model.Mealmarkdishes;
import com.norsavan.model.Menucrowdprice;
import java.util.List;
import lombok.Data;

@Data
public class BuffetTableBillResp {

    private Integer status;
    private Integer membernum;
    private String datetime;
    private Double price;
    private String mealmarkname;
    private Integer meakmarknum;
    private Integer mealmarkid;
    private Integer paynum;
    private Integer nopaynum;
    private List<Menucrowdprice> crowdlist;
    private List<Mealmarkdishes> mealmarks;
    private List<BuffetMemberResp> buffetpeoples;
}
