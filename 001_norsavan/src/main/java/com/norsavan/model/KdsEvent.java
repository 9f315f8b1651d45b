/*
 * Maps kdsevent rows of dishNo, dishId, unitId and a Double count; there is no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("kdsevent")
public class KdsEvent {

    private Integer dishNo;
    private Double count;
    private Integer dishId;
    private Integer unitId;
}
