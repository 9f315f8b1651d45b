/*
 * Lombok @Data wrapper that returns a list of TableInfoBean rows together with six Integer count
 * fields.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class TableBean {

    private List<TableInfoBean> list;
    private Integer emptytables;
    private Integer usetables;
    private Integer pretables;
    private Integer emptyandusertables;
    private Integer reservetables;
    private Integer dirtytables;
}
