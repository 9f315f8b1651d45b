/*
 * Entity for the billdiscount table: one discount applied to a bill, with its id, type, mode,
 * label, amount, count, operator, source and update time.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billdiscount")
public class BillDiscount {

    /**
     * The uuid key is supplied by the caller (IdType.INPUT), not generated.
     */
    @TableId(type = IdType.INPUT)
    private String uuid;
    /**
     * paydate is kept as a String, while last_updatetime is a Date.
     */
    private String paydate;
    private String billid;
    private String bill_num;
    private Integer discount_id;
    private String discount_type;
    private String discount_mode;
    private String discount_label;
    private Double discount_amount;
    private Double discount_count;
    private String payment_uid;
    private String opt_num;
    private Date last_updatetime;
    private String order_source;
    private Integer operation_mode;
}
