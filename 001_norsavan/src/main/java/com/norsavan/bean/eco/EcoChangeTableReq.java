/*
 * Lombok @Data request in which tid is an Integer and oid is a Long.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class EcoChangeTableReq {

    private Integer tid;
    private Integer blid;
    private String tableno;
    private Long oid;
    private String sid;
}
