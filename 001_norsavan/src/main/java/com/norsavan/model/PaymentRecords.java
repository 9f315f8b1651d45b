/*
 * Maps paymentrecords rows through MyBatis-Plus. The key pid is supplied by the caller, and
 * paytime is kept as a string, not a date.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("paymentrecords")
public class PaymentRecords {

    private String paybillno;
    /**
     * An underscored field name maps to the column of the same name.
     */
    private String trade_no;
    private Double amount;
    /**
     * INPUT: the caller must set pid before an insert.
     */
    @TableId(type = IdType.INPUT)
    private String pid;
    private Integer ognid;
    private Integer paytype;
    /**
     * Under MyBatis-Plus's default camel-to-underscore mapping this field is read and written as
     * column pay_status.
     */
    private Integer payStatus;
    private String billno;
    private String paytime;
    private Integer count;
}
