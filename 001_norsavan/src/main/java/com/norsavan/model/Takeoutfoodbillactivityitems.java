/*
 * One activity entry of a take-out order, with coupon_type, discount_acmount and sale_money. It
 * has no key column.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodbillactivityitems")
public class Takeoutfoodbillactivityitems {

    private Integer coupon_type;
    private Double discount_acmount;
    private Double sale_money;
}
