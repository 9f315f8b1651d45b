/*
 * Maps an ogndiscountschemert row of ogndiscountschemeid, dsid and rtid; it has no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ogndiscountschemert")
public class Ogndiscountschemert {

    private Integer ogndiscountschemeid;
    private Integer dsid;
    private Integer rtid;
}
