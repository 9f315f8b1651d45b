package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

/**
 * Maps sessionbl rows, keyed by a caller-supplied deviceno, with a userno and a dltime.
 */
@Data
@TableName("sessionbl")
public class Sessionbl {

    @TableId(type = IdType.INPUT)
    private String deviceno;
    private String userno;
    private Date dltime;
}
