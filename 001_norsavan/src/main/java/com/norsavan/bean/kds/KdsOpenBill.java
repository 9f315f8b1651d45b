/*
 * Kitchen display open-bill message with totalnum, openstaus and billnum counts, plus the dish,
 * terminal, station and typecode strings.
 */
package com.norsavan.bean.kds;

import lombok.Data;

@Data
public class KdsOpenBill {

    private String dishesnumber;
    private Integer totalnum;
    private String terminalnumber;
    private Integer openstaus;
    private Integer billnum;
    private String typecode;
    private String stationnumber;
}
