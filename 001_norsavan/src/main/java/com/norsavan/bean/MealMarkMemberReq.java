/*
 * Lombok @Data meal-mark member entry. discount starts at 100.0 and the four fields freeflag
 * through isback start at 0, so only the remaining fields are null when unset.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class MealMarkMemberReq {

    private Integer mealmarkid;
    private Integer membertype;
    private Integer membernum;
    private Double price;
    private Double pricea;
    private Double memberprice;
    private Double discount = 100.0;
    private String membername;
    private Integer epid;
    private Integer grantEpid;
    private String reason;
    private Integer payflag;
    private Integer freeflag = 0;
    private Integer dandiscountflag = 0;
    private Integer memberspecialoffer = 0;
    private Integer isback = 0;
    private Integer specialoffer;
    private Integer isspecialoffernum;
}
