/*
 * Maps a mealmarkdishes row; crowdlist and buffetbillids are carried in memory but never stored.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import java.util.List;
import lombok.Data;

@Data
@TableName("mealmarkdishes")
public class Mealmarkdishes {

    private Integer dishesid;
    private String dishesname;
    /**
     * order is an SQL reserved word, so the column name is backquoted in MySQL style for the
     * generated SQL.
     */
    @TableField("`order`")
    private Integer order;
    private Double price;
    private String dishesinfo;
    /**
     * exist = false: selects leave crowdlist and buffetbillids null.
     */
    @TableField(exist = false)
    private List<Menucrowdprice> crowdlist;
    private Integer dishesnum;
    private Date historydate;
    private Integer mealtotalnum;
    @TableField(exist = false)
    private String buffetbillids;
}
