/*
 * Lombok @Data pair of an accountaccuracyid and an ognid.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class OgnaccountaccuracyBean {

    private Integer accountaccuracyid;
    private Integer ognid;
}
