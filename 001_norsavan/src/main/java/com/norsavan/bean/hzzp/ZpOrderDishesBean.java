/*
 * Order request with a Long seq and cno, with prods held as one String rather than a list.
 */
package com.norsavan.bean.hzzp;

import lombok.Data;

@Data
public class ZpOrderDishesBean {

    private Long seq;
    private String prods;
    private String cno;
}
