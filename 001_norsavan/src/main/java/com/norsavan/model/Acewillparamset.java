/*
 * Entity for the acewillparamset table that declares only its key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("acewillparamset")
public class Acewillparamset {

    /**
     * The database generates this key on insert (IdType.AUTO).
     */
    @TableId(type = IdType.AUTO)
    private Integer id;
}
