/*
 * Lombok @Data menu that carries menublids both as one string and as an Integer list. Nothing here
 * keeps the two in step.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class IpadMenuBean {

    private Integer menuid;
    private String menuname;
    private String menublidstr;
    private List<Integer> menublids;
}
