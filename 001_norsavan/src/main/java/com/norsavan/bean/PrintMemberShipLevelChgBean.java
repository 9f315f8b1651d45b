/*
 * Lombok @Data level change data for printing. coinop and storeop start at 0.0, and the other
 * fields start as null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class PrintMemberShipLevelChgBean {

    private String chguserno;
    private String memberno;
    private String membername;
    private String mbgnamenew;
    private Double chgamount;
    private Double coinop = 0.0;
    private Double storeop = 0.0;
    private String computerip;
    private Integer chgtype;
}
