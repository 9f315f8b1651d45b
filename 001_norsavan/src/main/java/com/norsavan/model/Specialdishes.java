/*
 * Row of the specialdishes table holding a specialofferprice for a dishesid and dnid pair, with
 * crowdid, limitnum, menuid and the time text fields. No key is declared.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("specialdishes")
public class Specialdishes {

    private Integer dishesid;
    private Integer dnid;
    private Double specialofferprice;
    private Integer crowdid;
    private Integer limitnum;
    private Integer menuid;
    private String validtime;
    private String applytimes;
    private Integer timeflag;
    private String applytime;
}
