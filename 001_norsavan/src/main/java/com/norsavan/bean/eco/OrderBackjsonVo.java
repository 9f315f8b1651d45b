package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class OrderBackjsonVo {

    private Integer pay_price;
    private String change_price;
}
