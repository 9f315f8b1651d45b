/*
 * Lombok @Data checkout payload that nests one EcoMemberInfo and a list of PosPaymentBean entries;
 * ossurl is spelled in lowercase here, unlike ossUrl in PosCheckOutReq.
 */
package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class PosCheckOutBean {

    private String oid;
    private String tid;
    private Integer userid;
    private String ossurl;
    private EcoMemberInfo member;
    private Integer ispos;
    private Integer customer_price;
    private Integer total_price;
    private List<PosPaymentBean> merge_pay;
    private Integer quotaservice;
    private Integer teaservice;
}
