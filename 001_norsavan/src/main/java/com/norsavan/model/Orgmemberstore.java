package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgmemberstore")
public class Orgmemberstore {

    private Integer ognid;
    private String memberstoreid;
    private String acewillparamid;
    private Integer openwshstorecard;
    private String wshstoreid;
    private String wshtype;
    private String wshappid;
    private String wshappsecret;
    private String wshurl;
}
