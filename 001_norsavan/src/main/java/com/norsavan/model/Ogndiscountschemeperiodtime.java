/*
 * Maps an ogndiscountschemeperiodtime row of ogndiscountschemeid, dsid and ptid; it has no key
 * field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ogndiscountschemeperiodtime")
public class Ogndiscountschemeperiodtime {

    private Integer ogndiscountschemeid;
    private Integer dsid;
    private Integer ptid;
}
