package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("userquickkeys")
public class UserQuickkeys {

    private String epno;
    private String epid;
}
