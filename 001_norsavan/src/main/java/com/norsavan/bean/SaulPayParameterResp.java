/*
 * Lombok @Data response of four Integer fields and two String fields, all of which may be null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class SaulPayParameterResp {

    private Integer brandglobalid;
    private Integer merchantglobalid;
    private Integer ognglobalid;
    private String tablewxopnqrcodeurl;
    private String suid;
    private Integer type;
}
