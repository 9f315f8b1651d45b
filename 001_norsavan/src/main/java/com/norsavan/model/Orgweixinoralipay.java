package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgweixinoralipay")
public class Orgweixinoralipay {

    private Integer ognid;
}
