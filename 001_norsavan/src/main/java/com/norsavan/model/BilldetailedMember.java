/*
 * Entity for billdetailedmember: the member pricing of one bill line. It holds the member's type,
 * number and name, the prices and discount, gift and special-offer marks, who granted it and when.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billdetailedmember")
public class BilldetailedMember {

    /**
     * The uuid key is supplied by the caller (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private String uuid;
    private Integer ognid;
    private Integer billdetailedid;
    private String billid;
    private Integer tableid;
    private Integer mealmarkid;
    private Integer membertype;
    private Integer membernum;
    private Double price;
    private Double pricea;
    private Double memberprice;
    private Double discount;
    private String ctime;
    private String membername;
    private Integer epid;
    private Integer grantepid;
    private String reason;
    private Integer payflag;
    /**
     * These four marks start at 0 rather than null, so a member line built with new already reads
     * as not free, not single-discounted, without member offer and not returned.
     */
    private Integer freeflag = 0;
    private Integer dandiscountflag = 0;
    private Integer memberspecialoffer = 0;
    private Integer isback = 0;
    private Integer specialoffer;
    private String givereason;
    private Integer acceptuser;
    /**
     * freetime is a Date here, while BilldetailedTopping keeps its freetime as a String.
     */
    private Date freetime;
    private Integer fullcutflag;
    private Double fullcutprice;
    private Integer memberid;
    private Double norealprice;
    private Double realprice;
}
