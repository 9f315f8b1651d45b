/*
 * Entity for billdetailedbackcount, linking a generated id to a bill line.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billdetailedbackcount")
public class Billdetailedbackcount {

    /**
     * The database generates this key on insert (IdType.AUTO).
     */
    @TableId(type = IdType.AUTO)
    private Integer bdbcid;
    private Integer billdetailedid;
}
