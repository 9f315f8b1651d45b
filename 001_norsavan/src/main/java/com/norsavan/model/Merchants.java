/*
 * Maps merchants; only monthvalue is bound, and there is no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("merchants")
public class Merchants {

    private Integer monthvalue;
}
