/*
 * Kitchen display dish change: typecode, dish and terminal numbers, and an Integer waitstaus.
 */
package com.norsavan.bean.kds;

import lombok.Data;

@Data
public class KdsChangedishes {

    private String typecode;
    private String dishesnumber;
    private String terminalnumber;
    private Integer waitstaus;
}
