/*
 * Lombok @Data request of an orgposno, a device number and an orgpospwd.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class OrgposReq {

    private String orgposno;
    private String deviceno;
    private String orgpospwd;
}
