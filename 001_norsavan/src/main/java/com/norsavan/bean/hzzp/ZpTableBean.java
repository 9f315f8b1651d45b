/*
 * Table lookup reply: code and msg status fields plus the table's name and no.
 */
package com.norsavan.bean.hzzp;

import lombok.Data;

@Data
public class ZpTableBean {

    private Integer code;
    private String msg;
    private String name;
    private String no;
}
