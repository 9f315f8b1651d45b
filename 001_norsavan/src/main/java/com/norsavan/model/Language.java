package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("language")
public class Language {

    private String language;
    private String country;
    @TableId
    private Integer languageid;
    private String orgFile;
    private List<LanguageJsonFile> orglist;
}
