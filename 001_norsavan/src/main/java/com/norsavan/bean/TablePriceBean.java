/*
 * Lombok @Data request of pricing inputs for a table; cpqList and expanddishs are lists of
 * Strings, and every other field is a wrapper or a String, so unset inputs arrive as null.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class TablePriceBean {

    private String tableno;
    private String epno;
    private Integer type;
    private Integer flag;
    private String computerIp;
    private Integer memberconsumeflag;
    private Integer dningtype;
    private Integer dstype;
    private Integer dsid;
    private List<String> cpqList;
    private Integer memberpricetype;
    private String membergrade;
    private Double reservebalance;
    private String expandid;
    private List<String> expanddishs;
    private Double expanddiscount;
    private String expandtempletid;
}
