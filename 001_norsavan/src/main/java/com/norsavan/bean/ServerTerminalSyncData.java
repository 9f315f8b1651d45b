/*
 * Lombok @Data report of server status; its sizes, times and statuses are all Strings, and only
 * ognid and omsid are Integers.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class ServerTerminalSyncData {

    private String dbDataSize;
    private String serverVersion;
    private String syncTime;
    private String computerSystem;
    private Integer ognid;
    private String ognno;
    private String ognname;
    private Integer omsid;
    private String logsDataSize;
    private String memoryStatus;
    private String diskStatus;
    private String jreRunTime;
}
