package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("spellfooddetailed")
public class Spellfooddetailed {

    private String involveid;
    private Integer billid;
    @TableId
    private Integer spellfooddetailedid;
    private String spellfoodname;
    private String spellfoodno;
    private String remark;
}
