/*
 * Maps one row of the deviceinfokey table: key and info strings keyed by a timestamp.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("deviceinfokey")
public class Deviceinfokey {

    private String infokey;
    /**
     * The key is a Date with INPUT, so the caller sets it and two rows cannot share the same time
     * value.
     */
    @TableId(type = IdType.INPUT)
    private Date biktime;
    private String feedback;
    private String info;
}
