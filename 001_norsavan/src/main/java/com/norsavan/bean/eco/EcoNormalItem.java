/*
 * Central line item of the eco beans, used by NewOrderReq, AppendOrderReq and GetOrderDetailResp.
 * It carries EcoTopping entries, one EcoItemAddField and EcoSubItem children, and all its prices
 * and its count are Integer.
 */
package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class EcoNormalItem {

    private String mainitemid;
    private String did;
    private String uuid;
    private String name;
    private String sku_id;
    private String sku_name;
    private Integer count;
    private Integer price;
    private Integer factprice;
    private String freememo;
    private String dishsno;
    private Integer bsetmeal;
    private List<EcoTopping> toppings;
    private Integer memberprice;
    private List<String> membergid;
    private Integer bmemberprice;
    private Integer addprice;
    private EcoItemAddField add_field;
    /**
     * EcoSubItem has no subitem list, so item nesting is two levels deep.
     */
    private List<EcoSubItem> subitem;
}
