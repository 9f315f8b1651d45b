/*
 * Row of takeoutfoodbillpayinfo recording a paytype and money against an orderid and billid, keyed
 * by a uuid the caller sets.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodbillpayinfo")
public class TakeOutFoodBillPayInfo {

    private String payid;
    @TableId(type = IdType.INPUT)
    private String uuid;
    private Integer waiterepid;
    private Integer paytype;
    /**
     * money is a Long, unlike the Double amounts in the other take-out rows.
     */
    private Long money;
    private String createtime;
    private String remark;
    private String orderid;
    private Integer type;
    private Integer baid;
    private String billid;
}
