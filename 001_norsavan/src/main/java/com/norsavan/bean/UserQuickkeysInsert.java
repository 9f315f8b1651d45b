/*
 * Lombok @Data request that pairs one Integer epid with a list of Quickkeys model rows.
 */
package com.norsavan.bean;

import com.norsavan.model.Quickkeys;
import java.util.List;
import lombok.Data;

@Data
public class UserQuickkeysInsert {

    private Integer epid;
    private List<Quickkeys> list;
}
