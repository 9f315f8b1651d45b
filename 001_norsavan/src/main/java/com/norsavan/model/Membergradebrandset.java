/*
 * Maps a membergradebrandset row pairing brandid and mbgid with a type and three Integer flags; it
 * has no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("membergradebrandset")
public class Membergradebrandset {

    private Integer brandid;
    private Integer mbgid;
    private Integer type;
    private Integer zdydjqflag;
    private Integer tgqflag;
    private Integer cpqflag;
}
