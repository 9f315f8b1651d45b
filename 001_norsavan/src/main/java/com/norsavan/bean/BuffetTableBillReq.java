/*
 * Holds buffet table fields with a list of MealMarkMemberReq entries; status reads 0 when unset.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class BuffetTableBillReq {

    private String epno;
    private String grantepno;
    private List<MealMarkMemberReq> buffetpeoples;
    private String reason;
    private String tableno;
    private int status;
    private Integer member;
}
