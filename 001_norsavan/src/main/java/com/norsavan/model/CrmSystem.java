/*
 * Maps the crmsystem table: a type code and connection strings for two external systems, with no
 * key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("crmsystem")
public class CrmSystem {

    private Integer type;
    private Integer isopentiktok;
    private String tiktokappid;
    private String tiktokappsecret;
    private String tiktokurl;
    private String appsecret;
    private String url;
    private String appid;
}
