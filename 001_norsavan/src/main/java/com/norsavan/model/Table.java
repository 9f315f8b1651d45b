/*
 * Row of the dining `table` table. The table name is backtick-quoted because table is an SQL
 * keyword, and tableid is generated by the database.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("`table`")
public class Table {

    private String tableno;
    private Integer fatherid;
    /**
     * Same field name as resv_order in YiDing and YiDingDishes, and held as text here too.
     */
    private String resv_order;
    private Integer blid;
    /**
     * AUTO: the database assigns tableid on insert and MyBatis-Plus sets it on the object.
     */
    @TableId(type = IdType.AUTO)
    private Integer tableid;
    private Integer tablestatus;
    private Integer islock;
    private String tablename;
    private Integer contain;
    private Integer isweix;
    private Integer value1;
    private Double tea;
    private Integer value3;
    private Double quotaservice;
    private Integer status;
    private Integer isnoopentable;
    private Integer rtid;
    private Integer iserror;
    private String teausedate;
    private String serviceusedate;
    private String tablecode;
    private Integer value2;
    private String ognid;
    private String minimum;
    private String teaname;
    private String servicename;
}
