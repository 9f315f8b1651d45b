package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("languagedic")
public class LanguageDic {

    private String langid;
    private String type;
    private String docid;
    private String name;
}
