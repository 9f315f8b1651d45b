/*
 * Lombok @Data base station setting with port details, Integer flags and its list of
 * Ognbasestationmealorder entries. Every field is boxed or a reference, so unset ones are null.
 */
package com.norsavan.bean;

import com.norsavan.model.Ognbasestationmealorder;
import java.util.List;
import lombok.Data;

@Data
public class OgnBaseStationBean {

    private String basestationno;
    private Integer basestationtype;
    private Integer porttype;
    private String port;
    private Integer isopentable;
    private Integer printcustomerorrecoverflag;
    private Integer kdsstartup;
    private List<Ognbasestationmealorder> mealorderlist;
}
