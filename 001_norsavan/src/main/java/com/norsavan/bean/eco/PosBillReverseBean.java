/*
 * Lombok @Data request of five String fields.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class PosBillReverseBean {

    private String sid;
    private String mid;
    private String amoid;
    private String reason;
    private String payment_source;
}
