/*
 * Row of thirdmorginfo with three text ids: merchantid, thirdbrandid and thridognid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("thirdmorginfo")
public class ThirdMorgInfo {

    private String merchantid;
    private String thirdbrandid;
    private String thridognid;
}
