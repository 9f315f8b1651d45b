package com.norsavan.common;

import lombok.Data;

@Data
public class DataPager {

    private int startRowIndex;
    private int pageSize;
    private Integer rowCount;
}
