/*
 * Maps a navigationbar row of code, type and sort; it has no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("navigationbar")
public class Navigationbar {

    private Integer code;
    private Integer type;
    private Integer sort;
}
