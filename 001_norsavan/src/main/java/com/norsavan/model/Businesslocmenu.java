/*
 * Join rows pairing a menu id with a business location id; no key field is declared.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("businesslocmenu")
public class Businesslocmenu {

    private Integer menuid;
    private Integer blid;
}
