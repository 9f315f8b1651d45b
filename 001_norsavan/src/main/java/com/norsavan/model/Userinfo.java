package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("userinfo")
public class Userinfo {

    private String epno;
    private Integer epid;
    private String epname;
    private String eptel;
    private String userPhotoUrl;
    private String account;
    private Integer status;
    private String omp_id;
    private String epcardno;
    private String usermode;
    private String languageid;
    private String language;
    private String contury;
    private String snkey;
    private Integer userstate;
    private String userpwd;
}
