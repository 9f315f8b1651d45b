/*
 * Lombok @Data request of three string ids: printerinfoid, pdguid and pibguid.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class PrintReportReq {

    private String printerinfoid;
    private String pdguid;
    private String pibguid;
}
