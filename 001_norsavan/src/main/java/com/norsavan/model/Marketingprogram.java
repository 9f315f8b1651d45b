/*
 * Maps a marketingprogram row: Integer flags, String time fields, fullamount and idmutualpmid,
 * under a generated programid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("marketingprogram")
public class Marketingprogram {

    /**
     * With AUTO the database fills programid on insert and MyBatis-Plus copies it back into the
     * object, so read programid after insert, not before.
     */
    @TableId(type = IdType.AUTO)
    private Integer programid;
    private String programname;
    private Integer djqflag;
    private Integer zdydjqflag;
    private Integer tgqflag;
    private Integer cpqflag;
    private Integer favourabletype;
    private String validtime;
    private String applytimes;
    private Integer timeflag;
    private String applytime;
    private Double fullamount;
    private String idmutualpmid;
}
