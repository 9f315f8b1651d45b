package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps the rsvncustomer table. Its only declared field is the key rsvncid, which the database
 * assigns on insert.
 */
@Data
@TableName("rsvncustomer")
public class Rsvncustomer {

    @TableId(type = IdType.AUTO)
    private Integer rsvncid;
}
