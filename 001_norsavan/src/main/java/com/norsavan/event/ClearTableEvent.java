/*
 * Spring application event carrying a table's Integer id, its string number, a status string and
 * an oid. All four are fixed at construction, and there are no setters.
 */
package com.norsavan.event;

import org.springframework.context.ApplicationEvent;

public class ClearTableEvent extends ApplicationEvent {

    private Integer tableId;

    private String tableNo;

    private String status;

    private String oid;

    public ClearTableEvent(Object source, Integer tableId, String tableNo, String status, String oid) {
        super(source);
        this.tableId = tableId;
        this.tableNo = tableNo;
        this.status = status;
        this.oid = oid;
    }

    public Integer getTableId() {
        return tableId;
    }

    public String getTableNo() {
        return tableNo;
    }

    public String getStatus() {
        return status;
    }

    public String getOid() {
        return oid;
    }
}
