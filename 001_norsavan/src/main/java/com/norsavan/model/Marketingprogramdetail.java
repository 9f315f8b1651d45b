/*
 * Maps a marketingprogramdetail row of type, value1, value2 and unlimited.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("marketingprogramdetail")
public class Marketingprogramdetail {

    /**
     * Key with IdType.INPUT, so byId calls match on programid alone, and the caller must set it
     * before insert.
     */
    @TableId(type = IdType.INPUT)
    private Integer programid;
    private Integer type;
    private Integer value1;
    private String value2;
    private Double unlimited;
}
