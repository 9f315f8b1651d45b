/*
 * Entity for billdetailedtopping: one topping added to a bill line. It holds its prices, count and
 * discount, its gift, return, buy-again and full-cut marks, and the staff and times involved.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billdetailedtopping")
public class BilldetailedTopping {

    private Double pricea;
    /**
     * count is an Integer, so topping quantities are whole, unlike the Double counts of bill
     * lines.
     */
    private Integer count;
    private Double tpreceivableamount;
    private Integer couponflag;
    private Double maxaddprice;
    private Integer billdetailedid;
    private Integer tpid;
    private Double discount;
    private Integer isfree;
    private String tpname;
    private Double price;
    private String tpno;
    /**
     * order is a reserved word in SQL, so the column name is quoted in backticks for MyBatis-Plus
     * to emit valid statements.
     */
    @TableField("`order`")
    private String order;
    private Integer dandiscountflag;
    private Integer isbuyagainflag;
    private Integer isback;
    private String billid;
    private String freetime;
    private String reason;
    private Integer grantepid;
    private Integer epid;
    private Integer expandflag;
    private Integer reasonid;
    /**
     * The string key btid is supplied by the caller (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private String btid;
    private String ctime;
    private Integer dnid;
    private Double realprice;
    private String involveid;
    private Integer remarkid;
    private Integer isbuyfreeflag;
    private String omporderitemtpsuuid;
    private Integer rcid;
    private Integer fullcutflag;
    private Double fullcutprice;
}
