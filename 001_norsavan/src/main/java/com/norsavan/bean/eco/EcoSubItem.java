package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class EcoSubItem {

    private Integer price;
    private Integer factprice;
    private String addprice;
    private String mainitemid;
    private String did;
    private String uuid;
    private String sku_id;
    private String dishsno;
    private Integer count;
    private String name;
    private String add_field;
    private String toppings;
    private String memberprice;
    private List<String> membergid;
    private Integer bmemberprice;
}
