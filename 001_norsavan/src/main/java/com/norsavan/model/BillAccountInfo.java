/*
 * Entity for billaccountinfo: guest and table counts, total, paid and unpaid amounts, and real
 * income; no key is declared.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billaccountinfo")
public class BillAccountInfo {

    private Integer member;
    private Integer tables;
    private Integer paidtables;
    private Double amount;
    private Double paidamount;
    private Double unpaidamount;
    private Double realincome;
}
