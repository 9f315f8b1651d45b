/*
 * Entity for billvalidate: a bill count, date and flag per ognid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billvalidate")
public class BillValidate {

    /**
     * MyBatis-Plus treats ognid as the key, and the caller supplies it (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private Integer ognid;
    private Integer billCount;
    private String date;
    private Integer flag;
}
