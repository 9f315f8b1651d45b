package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class EcoOrderDetail {

    private String packid;
    private Double itemcount;
    private Double price;
    private Integer is_discount;
    private String nature;
    private String properties;
    private List<EcoOrderSubItem> subitem;
}
