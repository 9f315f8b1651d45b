/*
 * Row of the shbilllist table: the Billlist columns plus six more. Lombok's equals and hashCode
 * include the inherited Billlist fields.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("shbilllist")
public class Shbilllist extends Billlist {

    private Integer isnoopentable;
    private Double ratedcostamount;
    private String billtypes;
    private String calendate;
    private Integer businesstype;
    private Double bill_amount;
}
