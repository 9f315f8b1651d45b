/*
 * Maps the ecosetting table's two Integer flags; no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ecosetting")
public class EcoSetting {

    private Integer isonline;
    private Integer isautoreceive;
}
