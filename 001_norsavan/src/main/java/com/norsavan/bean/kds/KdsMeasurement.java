/*
 * Same four fields as KdsChangenum: typecode, dishesnumber, a Double num and terminalnumber.
 */
package com.norsavan.bean.kds;

import lombok.Data;

@Data
public class KdsMeasurement {

    private String typecode;
    private String dishesnumber;
    private Double num;
    private String terminalnumber;
}
