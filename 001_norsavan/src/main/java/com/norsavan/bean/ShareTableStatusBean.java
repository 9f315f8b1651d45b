/*
 * Lombok @Data entry held in the jointables lists of TableInfoBean and TableStatusBean; its two
 * flags are primitive ints.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class ShareTableStatusBean {

    private String tablename;
    private Integer tableid;
    private String billid;
    private int shareflag;
    private int useflag;
}
