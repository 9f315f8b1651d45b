/*
 * Row of the shbillfreedetailed table with Lombok accessors. It declares no @TableId and no id
 * field, so MyBatis-Plus has no key column for by-id calls on it.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("shbillfreedetailed")
public class Shbillfreedetailed {

    private String billid;
    /**
     * paydate is held as text, unlike sendtime and freetime, which are java.util.Date, so its
     * formatting is up to whoever sets it.
     */
    private String paydate;
    private Double czcount;
    private Integer dishesid;
    private Integer dnid;
    private Integer rcid;
    private Integer practiceid;
    private String dishesname;
    private Integer isnoweighing;
    private String weighdnid;
    private Integer changnameflag;
    private Date sendtime;
    private Integer cdid;
    private Integer packageflag;
    private String packageitemid;
    private Double dishesamount;
    private String billdetailedid;
    private Integer ognid;
    private Double count;
    private Date freetime;
    private Integer waiterepid;
    private Integer useepid;
    private Integer printbackflag;
    private Integer grantepid;
    private String remark;
}
