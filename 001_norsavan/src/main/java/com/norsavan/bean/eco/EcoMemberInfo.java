/*
 * Lombok @Data member record nested in PosCheckOutBean; all four of its fields are Strings.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class EcoMemberInfo {

    private String cno;
    private String name;
    private String grade;
    private String grade_name;
}
