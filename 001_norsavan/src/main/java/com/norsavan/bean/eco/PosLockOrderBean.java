/*
 * Lombok @Data pair of two Strings, oid and sid.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class PosLockOrderBean {

    private String oid;
    private String sid;
}
