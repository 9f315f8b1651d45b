/*
 * Lombok @Data message holding oid, ossurl and a tid.
 */
package com.norsavan.message;

import lombok.Data;

@Data
public class OpenTableAndOrderDishesMsg {

    private String oid;
    private String ossurl;
    private Integer tid;
}
