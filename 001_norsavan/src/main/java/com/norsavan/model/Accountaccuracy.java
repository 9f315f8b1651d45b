/*
 * MyBatis-Plus entity for the accountaccuracy table; Lombok @Data supplies its accessors.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("accountaccuracy")
public class Accountaccuracy {

    /**
     * The database assigns this key on insert (IdType.AUTO), so it is null until the row is saved.
     */
    @TableId(type = IdType.AUTO)
    private Integer accountaccuracyid;
    private Integer isdownload;
    private Integer platformtype;
    private Integer jejdvalue;
}
