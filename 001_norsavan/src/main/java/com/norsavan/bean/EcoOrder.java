/*
 * Lombok @Data order header that holds totals, timing, delivery, contact and payment fields. It
 * also holds four nested lists: activity items, merged payments, delivery records and the order's
 * lines as EcoOrderDetail. Times such as createtime, paydate and picktime are kept as strings, not
 * dates.
 */
package com.norsavan.bean;

import com.norsavan.model.Takeoutfoodbillactivityitems;
import com.norsavan.model.Takeoutfoodbilldelivery;
import com.norsavan.model.Takeoutfoodbillmergepay;
import java.util.List;
import lombok.Data;

@Data
public class EcoOrder {

    private Integer source;
    private String outorderid;
    private String orderid;
    private String paydate;
    private Double totalprice;
    private Double total;
    private Double endprice;
    private Double servicemoney;
    private String dayindex;
    private Double orderdeliverypay;
    private Double deliverypay;
    private String comment;
    private String deliverytype;
    private Integer dinnersnumber;
    private Integer ordertype;
    private String createtime;
    private String diningtime;
    private String picktime;
    private Integer isfarodd;
    private String address;
    private String contact;
    private String mobile;
    private String invoiceinfo;
    private String taxerid;
    private Integer ispaid;
    private String paysno;
    /**
     * The field name contains an underscore, so the generated accessors are getActivity_items and
     * setActivity_items.
     */
    private List<Takeoutfoodbillactivityitems> activity_items;
    private List<Takeoutfoodbillmergepay> merge_pay;
    private List<Takeoutfoodbilldelivery> deliveryList;
    private List<EcoOrderDetail> items;
}
