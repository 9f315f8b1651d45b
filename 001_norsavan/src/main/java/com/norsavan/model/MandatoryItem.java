/*
 * Maps a mandatoryitem row keyed by a string id; PackDefault has the same columns except rpdid and
 * aprice.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("mandatoryitem")
public class MandatoryItem {

    private Double number;
    /**
     * IdType.INPUT generates nothing: the caller sets id before insert, and it is written exactly
     * as given.
     */
    @TableId(type = IdType.INPUT)
    private String id;
    private String duid;
    private String rpdid;
    private Double aprice;
    private Integer practiceid;
    private String name;
    private String dishsno;
}
