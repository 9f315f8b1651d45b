/*
 * One dish of a bill, given as blid, dishesid and detailid, with its name, lengthtime and the list
 * of KdsInfo records attached to it.
 */
package com.norsavan.bean.kds;

import java.util.List;
import lombok.Data;

@Data
public class KdsTerminalnumbers {

    private Integer blid;
    private Integer dishesid;
    private Integer detailid;
    private List<KdsInfo> kdsInfoList;
    private String dishesname;
    private Integer lengthtime;
}
