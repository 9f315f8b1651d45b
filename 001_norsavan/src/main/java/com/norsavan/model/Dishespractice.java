/*
 * Maps dishespractice rows that link a dish to a practice, with a price, a start weight and a
 * practice type; no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dishespractice")
public class Dishespractice {

    private Double price;
    private Double startweight;
    private Integer practicetype;
    private Integer dishesid;
    private Integer practiceid;
}
