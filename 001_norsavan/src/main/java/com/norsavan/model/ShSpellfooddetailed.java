package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps shspellfooddetailed rows, pairing a spellfooddetailedid with a billid; the class has no
 * key.
 */
@Data
@TableName("shspellfooddetailed")
public class ShSpellfooddetailed {

    private String spellfooddetailedid;
    private String billid;
}
