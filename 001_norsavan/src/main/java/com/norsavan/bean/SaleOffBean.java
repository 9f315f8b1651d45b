/*
 * Groups SaleOffInfoBean rows into four separate lists, and @Data generates an accessor pair for
 * each list.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class SaleOffBean {

    private List<SaleOffInfoBean> newlist;
    private List<SaleOffInfoBean> list1;
    private List<SaleOffInfoBean> list2;
    private List<SaleOffInfoBean> list3;
}
