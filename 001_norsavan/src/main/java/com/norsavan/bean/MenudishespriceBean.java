/*
 * Lombok @Data menu-level dish entry with alias, spell, shorthand, dn fields and cost. menuid is
 * an int that defaults to 0.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class MenudishespriceBean {

    private int menuid;
    private String dishalias;
    private String firstspell;
    private String dishshorthand;
    private Integer dnid;
    private String dnname;
    private String dnno;
    private Double radecost;
}
