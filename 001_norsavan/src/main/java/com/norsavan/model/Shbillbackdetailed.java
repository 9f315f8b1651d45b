package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

/**
 * Maps shbillbackdetailed rows, each a record of one bill line with its times, amounts and
 * employee ids. The class has no declared key.
 */
@Data
@TableName("shbillbackdetailed")
public class Shbillbackdetailed {

    private String billid;
    /**
     * paydate is a string here, while sendtime, dbacktime, mposrunnerend and recovetime are Dates.
     */
    private String paydate;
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
    private String billdetailedinvolveid;
    private Date dbacktime;
    private Date mposrunnerend;
    private Double dishesamount;
    private Double tpamount;
    private Date recovetime;
    private String billdetailedid;
    private Double count;
    private Integer ognid;
    private Double czcount;
    private String remark;
    private Integer waiterepid;
    private Integer grantepid;
    private Integer useepid;
    private Integer printbackflag;
}
