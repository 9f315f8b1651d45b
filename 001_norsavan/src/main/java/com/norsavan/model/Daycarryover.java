/*
 * Maps one row of the daycarryover table: a day flag and value with a name and number, under an
 * auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("daycarryover")
public class Daycarryover {

    private Integer isday;
    private String dayvalue;
    private String daycarryoverno;
    /**
     * AUTO: daycarryoverid comes from the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer daycarryoverid;
    private String daycarryovername;
    private Integer isdownload;
}
