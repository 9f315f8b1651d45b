/*
 * Maps a languagejsonfile key/value pair; Language.orglist holds lists of these.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("languagejsonfile")
public class LanguageJsonFile {

    private String propertyKey;
    private String propertyValue;
}
