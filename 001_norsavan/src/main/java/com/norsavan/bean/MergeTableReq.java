/*
 * Lombok @Data merge request. mergetablenolist is a List<Object>, and isplot and gathermode are
 * int fields that default to 0.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class MergeTableReq {

    private String tableno;
    private String epno;
    private List<Object> mergetablenolist;
    private int isplot;
    private Integer type;
    private int gathermode;
}
