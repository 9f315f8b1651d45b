/*
 * Join rows pairing an employee id with a post id; no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("eppost")
public class Eppost {

    private Integer epid;
    private Integer postid;
}
