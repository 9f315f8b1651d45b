/*
 * Maps a language row with a database-generated languageid; orglist is carried alongside but not
 * stored.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("language")
public class Language {

    private String language;
    private String country;
    /**
     * With IdType.AUTO the database assigns languageid, and MyBatis-Plus writes it back into the
     * object after insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer languageid;
    private String orgFile;
    /**
     * Not a column, so selects leave orglist null.
     */
    @TableField(exist = false)
    private List<LanguageJsonFile> orglist;
}
