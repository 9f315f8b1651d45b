/*
 * Entity for billformatsetting: paper type and payment-split settings; no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billformatsetting")
public class BillFormatSetting {

    private Integer papertype;
    private String indiscountspayment;
    private Integer ispaymentsplit;
}
