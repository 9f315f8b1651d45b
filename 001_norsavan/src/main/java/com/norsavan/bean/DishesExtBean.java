/*
 * Lombok @Data wrapper that groups DishesExt entries and DishespracticeBean entries in two lists.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class DishesExtBean {

    private List<DishesExt> dishesExts;
    private List<DishespracticeBean> dishespracticeBeans;
}
