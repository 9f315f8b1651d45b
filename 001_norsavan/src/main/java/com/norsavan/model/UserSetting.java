package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("usersetting")
public class UserSetting {

    private Integer epid;
    private Integer usermode;
    private Integer languageid;
}
