/*
 * Link row of userorg pairing an epid with an ognid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("userorg")
public class Userorg {

    private Integer epid;
    private Integer ognid;
}
