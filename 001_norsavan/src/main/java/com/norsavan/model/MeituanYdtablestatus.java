/*
 * Maps a meituanydtablestatus row; dishes is held only in memory, as raw maps.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.ArrayList;
import java.util.Map;
import lombok.Data;

@Data
@TableName("meituanydtablestatus")
public class MeituanYdtablestatus {

    private String bizOrderId;
    /**
     * An ArrayList of raw Map, not a column, so selects leave it null.
     */
    @TableField(exist = false)
    private ArrayList<Map> dishes;
    private String startTime;
    /**
     * endTime is an Integer while startTime is a String.
     */
    private Integer endTime;
    private Integer status;
    private Double payment;
    private String tableId;
    private String orderSerializedId;
}
