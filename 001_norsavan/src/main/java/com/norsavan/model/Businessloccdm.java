/*
 * Join rows pairing a business location id with a cdid; no key field, so only wrapper queries
 * apply.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("businessloccdm")
public class Businessloccdm {

    private Integer blid;
    private Integer cdid;
}
