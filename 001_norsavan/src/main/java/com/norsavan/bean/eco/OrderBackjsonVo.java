/*
 * Built with the Lombok builder; it holds PosDiscountVo entries and two Integer prices. Declaring
 * both @NoArgsConstructor and @AllArgsConstructor keeps both ways of construction available, and
 * @Builder then uses the all-args constructor.
 */
package com.norsavan.bean.eco;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OrderBackjsonVo {

    private String is_discount;
    private List<PosDiscountVo> pos_discount;
    private Integer pay_price;
    private Integer change_price;
}
