/*
 * Kitchen display message carrying peoplenum and totalnum, together with the dishesnumber,
 * terminalnumber, stationnumber and typecode strings sent with them.
 */
package com.norsavan.bean.kds;

import lombok.Data;

@Data
public class KdsChangePeople {

    private String dishesnumber;
    private Integer totalnum;
    private Integer peoplenum;
    private String terminalnumber;
    private String typecode;
    private String stationnumber;
}
