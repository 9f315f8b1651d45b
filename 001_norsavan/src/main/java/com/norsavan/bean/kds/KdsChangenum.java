/*
 * Kitchen display quantity change: a Double num for one dishesnumber and terminalnumber, tagged
 * with typecode.
 */
package com.norsavan.bean.kds;

import lombok.Data;

@Data
public class KdsChangenum {

    private String typecode;
    private String dishesnumber;
    private Double num;
    private String terminalnumber;
}
