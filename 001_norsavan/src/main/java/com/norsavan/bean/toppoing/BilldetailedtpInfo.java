/*
 * A billid plus paydate and calendate, all three held as plain strings.
 */
package com.norsavan.bean.toppoing;

import lombok.Data;

@Data
public class BilldetailedtpInfo {

    private String billid;
    private String paydate;
    private String calendate;
}
