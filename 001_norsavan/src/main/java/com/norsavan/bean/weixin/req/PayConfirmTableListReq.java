/*
 * Table list query carrying a nullable isConfirmed Boolean and a blId.
 */
package com.norsavan.bean.weixin.req;

import lombok.Data;

@Data
public class PayConfirmTableListReq {

    private Boolean isConfirmed;
    private Integer blId;
}
