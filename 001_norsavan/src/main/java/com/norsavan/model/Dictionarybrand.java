/*
 * Join rows pairing a brand id with a dictionary id; no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dictionarybrand")
public class Dictionarybrand {

    private Integer brandid;
    private Integer dnid;
}
