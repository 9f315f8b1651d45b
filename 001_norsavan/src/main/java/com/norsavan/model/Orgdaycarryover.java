/*
 * Maps an orgdaycarryover row pairing ognid with daycarryoverid; it has no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgdaycarryover")
public class Orgdaycarryover {

    private Integer ognid;
    private Integer daycarryoverid;
}
