package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("advertisingsettings")
public class Advertisingsettings {

    private String advertisingid;
    private String ognid;
    private String updatetime;
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String img5;
    private String img6;
    private String img7;
    private String img8;
    private String img9;
    private String img10;
    private Integer speed;
    private String billshowflag;
}
