/*
 * Maps a memberprinterinfo row holding the headdata and dishesdata strings, taskgroup,
 * infogroupname, three guid strings, cuttype, status and createdate.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("memberprinterinfo")
public class Memberprinterinfo {

    private String billid;
    private Date createdate;
    private String taskgroup;
    /**
     * With IdType.INPUT the caller sets memberprinterinfoid before insert; nothing generates it.
     */
    @TableId(type = IdType.INPUT)
    private String memberprinterinfoid;
    private String bypdguid;
    private Integer cuttype;
    private String dishesdata;
    private String headdata;
    private String infogroupname;
    private String pibguid;
    private String pitguid;
    private Integer status;
}
