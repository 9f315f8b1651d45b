/*
 * Holds one rowing record from the cloud KDS; PzKdsServiceImpl keys it by fdcdetailedno, and
 * Lombok @Data generates its accessors.
 */
package com.norsavan.inte.kds_pz.bean;

import lombok.Data;

@Data
public class KdsBilldetailed {

    private String fdcBillno;
    private Double fdmCount;
    private Integer fdiCookepid;
    private String fddStartproductiontime;
    private String fddPaddletime;
    private String fddEndproductiontime;
    private String fdcdetailedno;
    private String fdcdishesnumber;
}
