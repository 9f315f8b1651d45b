/*
 * Maps the einvoice table's four string settings; no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("einvoice")
public class Einvoice {

    private String baseurl;
    private String appid;
    private String password;
    private String servicename;
}
