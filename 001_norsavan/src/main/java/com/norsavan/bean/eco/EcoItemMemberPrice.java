package com.norsavan.bean.eco;

import java.util.HashMap;
import java.util.List;
import lombok.Data;

@Data
public class EcoItemMemberPrice {

    private String uuid;
    private String toppings;
    private List<String> membergid;
    private String memberprice;
    private Integer bmemberprice;
    private Integer factprice;
    private HashMap<String, Object> order_backjson;
}
