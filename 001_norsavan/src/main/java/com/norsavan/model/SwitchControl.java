/*
 * Row of switchcontrol: a Double fvalue stored under the text key fkey.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("switchcontrol")
public class SwitchControl {

    private String fkey;
    private Double fvalue;
}
