package com.norsavan.bean.hzzp;

import lombok.Data;

@Data
public class ZpCanOrderDishes {

    private Integer code;
    private String msg;
    private String prods;
}
