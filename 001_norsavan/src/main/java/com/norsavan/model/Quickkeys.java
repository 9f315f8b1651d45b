package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps quickkeys rows. quickkeysid is a plain column, not a declared key.
 */
@Data
@TableName("quickkeys")
public class Quickkeys {

    private Integer quickkeysid;
    private String quickkeysname;
    private String keyvalue;
}
