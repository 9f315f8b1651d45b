package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("scrapdish")
public class ScrapDish {

    private String uuid;
}
