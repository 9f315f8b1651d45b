/*
 * Maps an orgganyingstore row of the Integers isopen, type and intelligencetype; it has no key
 * field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgganyingstore")
public class Orgganyingstore {

    private Integer isopen;
    private Integer type;
    private Integer intelligencetype;
}
