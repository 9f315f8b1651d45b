/*
 * Maps a merchantsregion row: a status and an mrid that the database generates and copies back
 * after insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("merchantsregion")
public class Merchantsregion {

    @TableId(type = IdType.AUTO)
    private Integer mrid;
    private Integer status;
}
