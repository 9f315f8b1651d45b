/*
 * Row of the shbilldetailedtps table: the Billdetailedtps columns plus tpprice, benefitamount and
 * freebillamount. Lombok's equals and hashCode also compare the inherited fields.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import com.norsavan.bean.toppoing.Billdetailedtps;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("shbilldetailedtps")
public class Shbilldetailedtps extends Billdetailedtps {

    private Double tpprice;
    private Double benefitamount;
    private Double freebillamount;
}
