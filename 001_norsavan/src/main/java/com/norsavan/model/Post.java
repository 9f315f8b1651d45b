/*
 * Maps post rows, each with a number, a name and a status. The database assigns the key postid on
 * insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("post")
public class Post {

    @TableId(type = IdType.AUTO)
    private Integer postid;
    private String postno;
    private String postname;
    private Integer status;
}
