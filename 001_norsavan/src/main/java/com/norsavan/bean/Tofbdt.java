/*
 * Lombok @Data wrapper around a single String value, outorderid.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class Tofbdt {

    private String outorderid;
}
