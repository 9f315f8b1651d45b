/*
 * Lombok @Data status row; unlike TableInfoBean, groupno and tablestatus are primitive ints here,
 * so they read 0 when unset instead of null.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class TableStatusBean {

    private int groupno;
    private List<ShareTableStatusBean> jointables;
    private int tablestatus;
    private String tableno;
    private String resv_order;
    private Integer yudingmembers;
    private String yudingname;
    private String yudingphone;
    private Integer yudingtables;
    private String yudingtime;
}
