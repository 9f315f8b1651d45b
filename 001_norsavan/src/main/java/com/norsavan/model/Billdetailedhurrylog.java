/*
 * Entity for billdetailedhurrylog: a request to hurry a bill line, with the table, group, order
 * time, hurry time and waiter.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billdetailedhurrylog")
public class Billdetailedhurrylog {

    /**
     * The key is supplied by the caller (IdType.INPUT), not generated, even though it is an
     * Integer.
     */
    @TableId(type = IdType.INPUT)
    private Integer bdhlid;
    private Integer ognid;
    private Integer billdetailedid;
    private String tableno;
    /**
     * group is a reserved word in SQL, so the column name is quoted in backticks.
     */
    @TableField("`group`")
    private Integer group;
    private Integer dishesname;
    private Date dordertime;
    private Date dtime;
    private Integer waiterepid;
}
