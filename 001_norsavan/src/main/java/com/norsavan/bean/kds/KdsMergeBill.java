/*
 * Kitchen display bill merge message: terminal, station, typecode, billno and billflow, all
 * strings.
 */
package com.norsavan.bean.kds;

import lombok.Data;

@Data
public class KdsMergeBill {

    private String terminalnumber;
    private String stationno;
    private String typecode;
    private String billno;
    private String billflow;
}
