/*
 * Row of specialeventssetting pairing a specialeventsNo with a specialeventsName, with no declared
 * key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("specialeventssetting")
public class SpecialEventsSetting {

    private String specialeventsNo;
    private String specialeventsName;
}
