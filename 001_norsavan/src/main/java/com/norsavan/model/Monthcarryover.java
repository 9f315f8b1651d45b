/*
 * Maps a monthcarryover row: brandid under an mcid that the database generates and MyBatis-Plus
 * copies back on insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("monthcarryover")
public class Monthcarryover {

    @TableId(type = IdType.AUTO)
    private Integer mcid;
    private Integer brandid;
}
