/*
 * One merged-payment entry of a take-out order: wpaytype with pay_money and stored_sale_pay.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodbillmergepay")
public class Takeoutfoodbillmergepay {

    private Integer wpaytype;
    private Double pay_money;
    private Double stored_sale_pay;
}
