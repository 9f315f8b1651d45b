/*
 * Holds a tableno and an epno, both strings.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class CancleTableReq {

    private String tableno;
    private String epno;
}
