/*
 * One kitchen display record: its ids, station, names and spare fields, plus three lists holding
 * its order dishes, single-table entries and dish changes. The lists have no initializer, so they
 * stay null until set.
 */
package com.norsavan.bean.kds;

import java.util.List;
import lombok.Data;

@Data
public class KdsInfo {

    private String id;
    private String deviceno;
    private String stationno;
    private String kdsnopare;
    private String kdsspare;
    private String kdsname;
    private String parekdsname;
    private List<KdsOrderdishes> kdsOrderdishes;
    private Integer type;
    private String kdsinfo;
    private List<KdsSingleTable> kdsSingleTables;
    private List<KdsChangedishes> kdsChangedishesList;
}
