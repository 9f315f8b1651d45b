/*
 * Maps an ogndiscountschemeguesttype row pairing dsid with a guesttype string; it has no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ogndiscountschemeguesttype")
public class Ogndiscountschemeguesttype {

    private Integer dsid;
    private String guesttype;
}
