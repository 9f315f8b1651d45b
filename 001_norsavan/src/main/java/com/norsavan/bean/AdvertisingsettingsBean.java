package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class AdvertisingsettingsBean {

    private String advertisingid;
    private String ognid;
    private String updatetime;
    private List<String> imglist;
    private Integer speed;
    private String billshowflag;
}
