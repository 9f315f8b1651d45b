/*
 * Link row of userbrand pairing a userid with a brandid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("userbrand")
public class Userbrand {

    private Integer userid;
    private Integer brandid;
}
