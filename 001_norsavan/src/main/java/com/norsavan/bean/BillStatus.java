/*
 * Holds a table's name and member count, a Boolean dishesStatus and a list of DishStatus rows.
 */
package com.norsavan.bean;

import com.norsavan.model.DishStatus;
import java.util.List;
import lombok.Data;

@Data
public class BillStatus {

    private String tableName;
    private Integer tableMember;
    private Boolean dishesStatus;
    private List<DishStatus> dishStatusList;
}
