package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognbasestationprebillloc")
public class Ognbasestationprebillloc {

    private String pdguid;
}
