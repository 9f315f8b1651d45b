/*
 * Maps a mealmarkdetailed row of dishesid and dishmaxcount; it has no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("mealmarkdetailed")
public class Mealmarkdetailed {

    private Integer dishesid;
    private Integer dishmaxcount;
}
