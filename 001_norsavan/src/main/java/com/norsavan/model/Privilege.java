package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("privilege")
public class Privilege {

    private String pvname;
    private Integer pvid;
    private String pvno;
}
