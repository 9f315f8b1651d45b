package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class SREcoOrderDetail {

    private String ot_json;
    private String itemcount;
    private String itemid;
    private String itemname;
    private String dishsno;
    private String adpid;
    private String properties;
    private String price;
    private Integer freedish;
    private String is_discount;
    private String bsetmeal;
    private List<SREcoOrderSubItem> subitem;
}
