/*
 * Maps a row of the guqing table; guqingid is the key and must be set before insert, because
 * IdType.INPUT makes MyBatis-Plus take it as given.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("guqing")
public class Guqing {

    private String value;
    private String value2;
    private Integer dishesid;
    private String value3;
    @TableId(type = IdType.INPUT)
    private String guqingid;
    private Integer guqingflag;
    private Integer guqingtype;
    private Integer waiterepid;
    private String guqingMsg;
    private Date createdate;
    /**
     * guqingno is a Long, unlike the Integer ids around it.
     */
    private Long guqingno;
    private Integer dnid;
    private String dishesno;
}
