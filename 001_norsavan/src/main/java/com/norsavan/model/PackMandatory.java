/*
 * Maps the packmandatory table through MyBatis-Plus, with Lombok's @Data generating accessors,
 * equals, hashCode and toString.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("packmandatory")
public class PackMandatory {

    private Integer selnum;
    /**
     * Not a column: MyBatis-Plus leaves items out of every generated statement, so a loaded row
     * has it null until a caller sets it.
     */
    @TableField(exist = false)
    private List<MandatoryItem> items;
}
