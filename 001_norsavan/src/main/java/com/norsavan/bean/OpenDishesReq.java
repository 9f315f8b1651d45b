/*
 * Lombok @Data request for a table, with isAll, type and a list of report categories.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class OpenDishesReq {

    private String tableNo;
    private Integer isAll;
    private Integer type;
    private List<String> reportCategoryList;
}
