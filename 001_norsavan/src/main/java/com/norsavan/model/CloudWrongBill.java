/*
 * Maps one row of the cloudwrongbill table: a bill with its table, two money amounts and status
 * codes, keyed by bill id.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("cloudwrongbill")
public class CloudWrongBill {

    /**
     * INPUT key: billid must be set by the caller before insert.
     */
    @TableId(type = IdType.INPUT)
    private String billid;
    private String payinfo;
    private String tableno;
    private String tablename;
    private Double meetmoney;
    private Double receivemoney;
    private Integer status;
    private Integer validatetype;
}
