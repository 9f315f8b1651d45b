/*
 * Entity for the auxiliarydishestype table: a named, typed entry with a count, linked to a
 * dishesid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("auxiliarydishestype")
public class Auxiliarydishestype {

    /**
     * The database generates this key on insert (IdType.AUTO).
     */
    @TableId(type = IdType.AUTO)
    private Integer rpdid;
    private Integer count;
    private Integer rpdtype;
    private String rpdname;
    private Integer dishesid;
}
