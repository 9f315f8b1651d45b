/*
 * Lombok @Data pair of a serial number string and an int pmid, which defaults to 0.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class MemberInfo {

    private String serialno;
    private int pmid;
}
