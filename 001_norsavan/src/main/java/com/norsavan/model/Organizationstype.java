package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("organizationstype")
public class Organizationstype {

    private Integer isdownload;
}
