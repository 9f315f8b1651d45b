/*
 * Maps one row of the billingsetting table. No field carries @TableId, so MyBatis-Plus knows no
 * key and rows can be reached only through query wrappers, not the ById methods.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billingsetting")
public class BillingSetting {

    private Integer validityperiodflag;
    private String validityperiod;
    private String billingsettingname;
    private Integer usedateflag;
    private String usedate;
}
