/*
 * Row of upgradeinfo holding two text fields, jsonStr and ognStr.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("upgradeinfo")
public class UpgradeInfo {

    private String jsonStr;
    private String ognStr;
}
