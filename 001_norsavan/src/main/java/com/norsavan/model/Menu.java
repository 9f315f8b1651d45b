package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("menu")
public class Menu {

    private String brandid;
    @TableId
    private Integer menuid;
    private String menuname;
}
