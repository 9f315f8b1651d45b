/*
 * MyBatis-Plus entity for the advertisingsettings table: ten image columns, a speed, a bill-show
 * flag, an ognid and an update time.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("advertisingsettings")
public class Advertisingsettings {

    /**
     * The database generates this key on insert (IdType.AUTO).
     */
    @TableId(type = IdType.AUTO)
    private Integer advertisingid;
    private Integer ognid;
    private Date updatetime;
    /**
     * Each image slot is its own column, so adding an eleventh needs both a new column and a new
     * field.
     */
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String img5;
    private String img6;
    private String img7;
    private String img8;
    private String img9;
    private String img10;
    private Integer speed;
    private Integer billshowflag;
}
