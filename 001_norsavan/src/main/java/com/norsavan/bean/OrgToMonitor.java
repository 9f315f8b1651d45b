/*
 * Lombok @Data organization record with code, name, phone, uuid and status, plus its merchant's
 * uuid, code and name.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class OrgToMonitor {

    private String code;
    private String name;
    private String phone;
    private String uuid;
    private Integer status;
    private String merchantUuid;
    private String merchantCode;
    private String merchantName;
    private Integer isStore;
}
