/*
 * Lombok @Data request whose item_ids list holds EcoItemMemberPrice objects rather than plain ids.
 */
package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class EcoChangeItemReq {

    private String mid;
    private String sid;
    private Long oid;
    private List<EcoItemMemberPrice> item_ids;
}
