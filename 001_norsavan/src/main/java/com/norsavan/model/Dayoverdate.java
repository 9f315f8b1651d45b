/*
 * Maps one row of the dayoverdate table: a paydate with start and end times as strings and a
 * status.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dayoverdate")
public class Dayoverdate {

    private String paydate;
    /**
     * INPUT: id is a caller-set string, not generated.
     */
    @TableId(type = IdType.INPUT)
    private String id;
    private String starttime;
    private String endtime;
    private Integer status;
}
