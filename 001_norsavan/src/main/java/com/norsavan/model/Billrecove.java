/*
 * Maps one row of the billrecove table. Bill content is stored as string fields beside the bill id
 * and the recovering user and time.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billrecove")
public class Billrecove {

    private Integer type;
    private String detailedinfo;
    private Date recovetime;
    private Integer recoveuserid;
    /**
     * IdType.INPUT on an Integer key: the caller must choose recoveid before insert, and nothing
     * generates it.
     */
    @TableId(type = IdType.INPUT)
    private Integer recoveid;
    private String billid;
    private String boxtotalamount;
    private String packing;
    private String payinfo;
    private Integer printedlines;
    /**
     * fatherbillid is an Integer while billid is a String, so the two cannot be compared directly.
     */
    private Integer fatherbillid;
}
