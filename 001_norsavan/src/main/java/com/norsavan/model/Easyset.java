/*
 * Maps the easyset table's two Integer settings; no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("easyset")
public class Easyset {

    private Integer yuding;
    private Integer easysettype;
}
