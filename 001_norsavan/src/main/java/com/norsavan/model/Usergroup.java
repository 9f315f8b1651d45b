/*
 * Link row of usergroup pairing an epid with a pgid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("usergroup")
public class Usergroup {

    private Integer epid;
    private Integer pgid;
}
