/*
 * Maps a merchantsorgstatus row of status strings, times, a Boolean couponFlag and ognid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("merchantsorgstatus")
public class Merchantsorgstatus {

    private Integer paymentid;
    /**
     * The key is type, not ognid, so byId reads and updates match on type alone; the caller
     * supplies it through IdType.INPUT.
     */
    @TableId(type = IdType.INPUT)
    private Integer type;
    private Integer orgstatus;
    private String merchantsstatus;
    private String paytime;
    private String guqingtime;
    private Boolean couponFlag;
    private Integer ognid;
}
