package com.norsavan.common;

import lombok.Data;

@Data
public class DataPager {

    private String startRowIndex;
    private String pageSize;
    private Integer rowCount;
}
