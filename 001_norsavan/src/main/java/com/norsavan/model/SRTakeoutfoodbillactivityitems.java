package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps srtakeoutfoodbillactivityitems rows. Its underscored fields map to the columns of the same
 * names.
 */
@Data
@TableName("srtakeoutfoodbillactivityitems")
public class SRTakeoutfoodbillactivityitems {

    private Integer coupon_type;
    private Double discount_acmount;
    private String activity_desc;
}
