/*
 * Lombok @Data summary whose amounts are all held as Strings rather than numbers, with two Integer
 * counts and two lists of untyped maps.
 */
package com.norsavan.bean;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class ShiftPaymentInfoBean {

    private String takelarges;
    private String pettycashs;
    private String recharge;
    private Integer rechargecount;
    private String cancelrecharge;
    private Integer cancelrechargecount;
    private String excellent;
    private String totalamount;
    private Integer payliness;
    private String memberpayavg;
    private String memberavg;
    private String tableavg;
    private String tablepayavg;
    private String totalgathering;
    /**
     * Each element is a Map<String, Object>, so the keys and value types are set wherever the list
     * is filled, not here.
     */
    private List<Map<String, Object>> payList;
    private List<Map<String, Object>> excList;
}
