/*
 * Row of shbillpay extending Billpay with billno, bill_num and payplatform. Equality includes the
 * inherited fields.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("shbillpay")
public class Shbillpay extends Billpay {

    private String billno;
    private String bill_num;
    private Integer payplatform;
}
