/*
 * One table row for payment confirmation: table id, number and name, blId, tableStatus, resvOrder,
 * printFlag and member. Chained accessors make each setter return this.
 */
package com.norsavan.bean.weixin.resp;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class PayConfirmTableResp {

    private Integer tableId;
    private String tableNo;
    private String tableName;
    private Integer blId;
    private Integer tableStatus;
    private String resvOrder;
    private Integer printFlag;
    private Integer member;
}
