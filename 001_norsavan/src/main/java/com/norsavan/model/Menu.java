/*
 * Maps a menu row: brandid and menuname, with a menuid the database generates and MyBatis-Plus
 * copies back after insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("menu")
public class Menu {

    private Integer brandid;
    @TableId(type = IdType.AUTO)
    private Integer menuid;
    private String menuname;
}
