/*
 * Maps a languagedic row of langid, type, docid and name, with no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("languagedic")
public class LanguageDic {

    private Integer langid;
    private String type;
    private Integer docid;
    private String name;
}
