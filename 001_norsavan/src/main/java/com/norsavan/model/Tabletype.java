/*
 * Row of tabletype naming a type rtname under a database-generated rtid. Table has an rtid field
 * of the same name.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tabletype")
public class Tabletype {

    private String rtname;
    @TableId(type = IdType.AUTO)
    private Integer rtid;
}
