/*
 * Maps a row of guqinglog, holding most of Guqing's fields plus ognid, time and isupload, under
 * its own caller-set key guqinglogid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("guqinglog")
public class Guqinglog {

    private Integer ognid;
    /**
     * IdType.INPUT generates nothing, so guqinglogid must be set before insert.
     */
    @TableId(type = IdType.INPUT)
    private String guqinglogid;
    private Integer dishesid;
    private Integer dnid;
    private Integer guqingflag;
    private Integer waiterepid;
    private String guqingMsg;
    private Integer guqingtype;
    private Long guqingno;
    private String value;
    private String value2;
    /**
     * guqingid is a plain column here, not the key.
     */
    private String guqingid;
    private Date time;
    private Integer isupload;
}
