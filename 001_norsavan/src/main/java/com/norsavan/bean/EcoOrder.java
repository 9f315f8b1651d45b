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
    private String totalprice;
    private String total;
    private String endprice;
    private String dayindex;
    private Double orderdeliverypay;
    private Double deliverypay;
    private String comment;
    private String deliverytype;
    private Integer dinnersnumber;
    private List<Takeoutfoodbillactivityitems> activity_items;
    private List<Takeoutfoodbillmergepay> merge_pay;
    private List<Takeoutfoodbilldelivery> deliveryList;
    private List<EcoOrderDetail> items;
}
