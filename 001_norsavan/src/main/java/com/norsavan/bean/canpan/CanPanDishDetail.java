/*
 * Lombok @Data row whose vName accessors are written by hand.
 */
package com.norsavan.bean.canpan;

import lombok.Data;

@Data
public class CanPanDishDetail {

    private String tableName;
    private String tip;
    private int cashMark;
    private Integer isDownload;
    private String updatetime;
    private String vno;
    private Double num;
    private String indate;
    private Integer vid;
    private Double price;
    private String vName;

    /**
     * Lombok skips its own accessor when a method with the same name, ignoring case, already
     * exists. getVName is therefore never generated, and this lowercase-v pair is the only one,
     * which keeps the bean property name as vName.
     */
    public String getvName() {
        return vName;
    }

    public void setvName(String vName) {
        this.vName = vName;
    }
}
