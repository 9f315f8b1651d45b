/*
 * Holds one activity's settings with Lombok accessors; boxed flags and amounts may be null, unlike
 * the three primitive flags.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class ActivityList {

    private Integer dsType;
    private Integer activityId;
    /**
     * These three are int, so they read 0 when unset and can never be null.
     */
    private int usebenefitflag;
    private int usememberflag;
    private int usediscounttypeflag;
    private String activityName;
    private String mutualpmid;
    private Integer activityType;
    private Integer activityGrade;
    private Integer djqFlag;
    private Integer zdydjqFlag;
    private Integer tgqFlag;
    private Integer cpqFlag;
    private Double fullamount;
    private Integer dnFlag;
}
