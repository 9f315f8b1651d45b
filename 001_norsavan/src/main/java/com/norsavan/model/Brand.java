/*
 * Maps one row of the brand table: a name and a status under an auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("brand")
public class Brand {

    private String brandname;
    private Integer status;
    /**
     * AUTO: leave brandid null on insert; the database assigns it.
     */
    @TableId(type = IdType.AUTO)
    private Integer brandid;
}
