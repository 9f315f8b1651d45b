/*
 * Top of a three-level order structure: each order holds SREcoOrderDetail items, and each item
 * holds SREcoOrderSubItem entries. It also carries lists of model activity and merge-pay rows, and
 * @Data generates the accessors.
 */
package com.norsavan.bean;

import com.norsavan.model.SRTakeoutfoodbillactivityitems;
import com.norsavan.model.SRTakeoutfoodbillmergepay;
import java.util.List;
import lombok.Data;

@Data
public class SREcoOrder {

    /**
     * Snake-case field names pass straight into the generated accessors, for example
     * getIs_wsh_order and setMeal_number.
     */
    private int is_wsh_order;
    private String orderstatus;
    private String uuid;
    private String ot_json;
    private List<SRTakeoutfoodbillactivityitems> activity_items;
    private String diningtime;
    private List<SRTakeoutfoodbillmergepay> merge_pay;
    private List<SREcoOrderDetail> items;
    private String createtime;
    private String contact;
    private String outorderid;
    private int ordertype;
    private String meal_number;
    private Double endprice;
    private Double totalprice;
}
