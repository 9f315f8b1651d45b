/*
 * Lombok @Data pair of a bill detail id and a menu id string.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class EcoOrderDetailOtJSON {

    private Integer fdi_billdetailedid;
    private String fdi_menuid;
}
