/*
 * Lombok @Data wrapper around a single memberNo string.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class EcoOrderOtJSONOrderInfoMember {

    private String memberNo;
}
