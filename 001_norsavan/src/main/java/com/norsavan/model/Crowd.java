/*
 * Maps one row of the crowd table: an id with three Integer flags.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("crowd")
public class Crowd {

    @TableId
    private Integer crowdid;
    private Integer ismemberflag;
    private Integer isdiscountflag;
    private Integer isfullcutflag;
}
