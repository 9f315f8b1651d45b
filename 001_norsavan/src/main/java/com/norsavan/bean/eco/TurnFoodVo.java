/*
 * Lombok @Data holder of BackDishesBean and BilldetailedTopping lists with a primitive boolean
 * flag, which is read through isFlag.
 */
package com.norsavan.bean.eco;

import com.norsavan.bean.BackDishesBean;
import com.norsavan.model.BilldetailedTopping;
import java.util.List;
import lombok.Data;

@Data
public class TurnFoodVo {

    private List<BackDishesBean> backDishesList;
    private List<BilldetailedTopping> billdetailedTopping;
    private boolean flag;
}
