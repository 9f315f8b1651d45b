package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class DaycarryoverBean {

    private List<Integer> ognid;
    private Integer daycarryoverid;
}
