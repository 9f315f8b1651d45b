/*
 * Take-out order held in the takeoutfoodbill table. Four list fields carry the order's activity
 * items, merged payments, deliveries and line items in memory. They are marked exist = false, so
 * MyBatis-Plus never reads or writes them with this row, and their rows go through their own
 * mapped tables.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("takeoutfoodbill")
public class Takeoutfoodbill {

    /**
     * INPUT: tofbid is not generated and must be set before insert.
     */
    @TableId(type = IdType.INPUT)
    private String tofbid;
    private Integer deliverytype;
    private String dayIndex;
    private Integer dinners_number;
    private Double payamount;
    private Double total;
    private Double deliverypay;
    private Double backamount;
    private Integer source;
    @TableField(exist = false)
    private List<Takeoutfoodbillactivityitems> activity_items;
    @TableField(exist = false)
    private List<Takeoutfoodbillmergepay> merge_pay;
    /**
     * Takeoutfoodbilldelivery and Takeoutfoodbilldetailed rows carry the same orderid and
     * outorderid fields.
     */
    private String orderid;
    private String outorderid;
    @TableField(exist = false)
    private List<Takeoutfoodbilldelivery> deliveryList;
    @TableField(exist = false)
    private List<Takeoutfoodbilldetailed> items;
    private String paydate;
    private Integer tofbstatur;
    private Integer isnotificationdelivery;
    private String billid;
    private String orderstatus;
    private String billno;
    private String tableid;
    /**
     * group is backtick-quoted because it is an SQL keyword.
     */
    @TableField("`group`")
    private String group;
    private String invoiceinfo;
    private String comment;
    private Double totalprice;
    private Double endprice;
    private Double servicemoney;
    private Integer ordertype;
    private String picktime;
    private String diningtime;
    private Integer isfarodd;
    private String taxerid;
    private Integer send_delivery_status;
    private String createtime;
    private Boolean yudingdan;
    private Integer daytofbid;
    private Integer ognid;
    private String address;
    private Integer is_book;
    private Integer printlines;
    private Integer checkprintlines;
    private Integer ispaid;
    private String contact;
    private String mobile;
    private String paysno;
}
