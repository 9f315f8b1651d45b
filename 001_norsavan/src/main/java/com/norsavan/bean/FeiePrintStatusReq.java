/*
 * Lombok @Data print-status record in which every field is a String except the Long id.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class FeiePrintStatusReq {

    private String fdc_printersn;
    private String fdc_orderNo;
    private String fdd_printTime;
    private Long fdi_id;
    private String fdc_dishesDetails;
    private String fdc_content;
}
