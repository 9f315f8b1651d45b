/*
 * Lombok @Data bundle that carries two separate Bill references together with a Billlist and a
 * list of Billdetailed rows.
 */
package com.norsavan.bean.eco;

import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billlist;
import java.util.List;
import lombok.Data;

@Data
public class PosBillReverseReq {

    private Billlist billlist;
    private Integer flag;
    /**
     * Wrapper Boolean, so the getter is getSource rather than isSource, and the value may be null.
     */
    private Boolean source;
    private String remark;
    private Bill bill;
    private Bill newOrderBill;
    private List<Billdetailed> billdetaileds;
}
