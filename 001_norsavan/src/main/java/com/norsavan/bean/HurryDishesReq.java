/*
 * Lombok @Data request naming a table, an epNo and a list of strings. type defaults to 0.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class HurryDishesReq {

    private String tableNo;
    private String epNo;
    private List<String> list;
    private int type;
}
