/*
 * Holds one buffet people group with its count, price, pricea, memberprice and special price.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BuffetMemberResp {

    private Integer peopleid;
    private String peoplename;
    private Integer peoplenum;
    private Double price;
    private Double pricea;
    private Double memberprice;
    private Integer specialoffer;
    private Double specialprice;
}
