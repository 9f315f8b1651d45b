/*
 * Builder-built discount entry listed in OrderBackjsonVo; money is an Integer, like the other eco
 * amounts.
 */
package com.norsavan.bean.eco;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PosDiscountVo {

    private Integer dsid;
    private String title;
    private Integer money;
}
