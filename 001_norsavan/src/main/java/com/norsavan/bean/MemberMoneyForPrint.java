/*
 * Lombok @Data member money summary for printing. Every amount starts at 0.0, so reading an unset
 * amount gives 0.0 rather than null, while number, name and grade start as null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class MemberMoneyForPrint {

    private String memberno;
    private String membername;
    private String membergrade;
    private Double cashConsume = 0.0;
    private Double coinConsume = 0.0;
    private Double storeConsume = 0.0;
    private Double freeCoin = 0.0;
    private Double freeCash = 0.0;
    private Double cashOp = 0.0;
    private Double coinOp = 0.0;
    private Double storeOp = 0.0;
    private Double couponconsume = 0.0;
}
