/*
 * Lombok @Data bundle of bill model objects and lists of dishes to be returned.
 */
package com.norsavan.bean.eco;

import com.norsavan.bean.BackDishesBean;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import java.util.List;
import lombok.Data;

@Data
public class PosBackDishesBeanReq {

    private List<BackDishesBean> backDishesList;
    private Billlist billlist;
    /**
     * Because this is a primitive boolean, Lombok names the getter isWxOrder, and isFlag for flag
     * below.
     */
    private boolean wxOrder;
    private int lockFlag;
    private boolean flag;
    private List<Billdetailedlist> billdetailedlists;
    private List<String> detailIds;
}
