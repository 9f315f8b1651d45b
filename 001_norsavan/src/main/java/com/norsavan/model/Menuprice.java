/*
 * Maps a menuprice row linking menuid and dishesid under an mpid that the database generates and
 * copies back on insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("menuprice")
public class Menuprice {

    @TableId(type = IdType.AUTO)
    private Integer mpid;
    private Integer menuid;
    private Integer dishesid;
}
