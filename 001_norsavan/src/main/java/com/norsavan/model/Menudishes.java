/*
 * Maps a menudishes row pairing a menuid with a dishesid; it has no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("menudishes")
public class Menudishes {

    private Integer menuid;
    private Integer dishesid;
}
