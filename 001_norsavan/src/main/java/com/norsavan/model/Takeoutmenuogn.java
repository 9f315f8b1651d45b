/*
 * Link row of takeoutmenuogn pairing a menuid with an ognid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutmenuogn")
public class Takeoutmenuogn {

    private Integer menuid;
    private Integer ognid;
}
