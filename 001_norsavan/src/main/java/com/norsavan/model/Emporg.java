/*
 * Join rows pairing an employee id with a store id; no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("emporg")
public class Emporg {

    private Integer epid;
    private Integer ognid;
}
