/*
 * Row of viptag with a name and category, keyed by an Integer id the caller supplies before
 * insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("viptag")
public class VipTag {

    @TableId(type = IdType.INPUT)
    private Integer id;
    private String name;
    private Integer category;
}
