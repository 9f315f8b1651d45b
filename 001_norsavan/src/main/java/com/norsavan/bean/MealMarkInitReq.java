/*
 * Lombok @Data request for one dish on a bill and table, carrying a list of MealMarkMemberReq
 * entries.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class MealMarkInitReq {

    private String billid;
    private String epno;
    private String tableno;
    private String dishesno;
    private Integer menuid;
    private Integer packflag;
    private String dishesname;
    private List<MealMarkMemberReq> mealMarkMemberReqs;
}
