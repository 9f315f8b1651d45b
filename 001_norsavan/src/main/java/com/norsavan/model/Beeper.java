/*
 * Entity for the beeper table, holding only a computerip.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("beeper")
public class Beeper {

    private String computerip;
}
