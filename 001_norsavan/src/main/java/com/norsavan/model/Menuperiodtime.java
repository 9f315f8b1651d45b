/*
 * Maps a menuperiodtime row pairing menuid with ptid; it has no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("menuperiodtime")
public class Menuperiodtime {

    private Integer menuid;
    private Integer ptid;
}
