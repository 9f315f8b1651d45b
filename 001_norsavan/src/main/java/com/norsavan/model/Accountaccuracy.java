package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("accountaccuracy")
public class Accountaccuracy {

    private Integer isdownload;
    private Integer platformtype;
    private Integer jejdvalue;
}
