/*
 * Maps parameterconfig rows, each holding a key, a value and ext2; the class declares no primary
 * key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("parameterconfig")
public class ParameterConfig {

    private String value;
    /**
     * The backticks quote the column name, because key is a reserved word in MySQL-style SQL.
     */
    @TableField("`key`")
    private String key;
    private String ext2;
}
