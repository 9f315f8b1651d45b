/*
 * Holds an advertising setting with its image list, speed and billshowflag; every field may be
 * null.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class AdvertisingsettingsBean {

    private Integer advertisingid;
    private Integer ognid;
    private String updatetime;
    private List<String> imglist;
    private Integer speed;
    private Integer billshowflag;
}
