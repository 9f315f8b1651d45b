/*
 * Maps one row of the payment table through MyBatis-Plus. The database assigns pmid on insert, and
 * the numeric flags and pmtype are stored as plain nullable integers.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("payment")
public class Payment {

    private Integer status;
    private String pmname;
    /**
     * AUTO: pmid is generated by the database and filled into this field after an insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer pmid;
    private Integer isnoinvoiceflag;
    private Integer isnoshishouflag;
    private Integer pmtype;
    private Integer ismustinput;
    private String pmno;
    /**
     * A Double column, so a row read from the table may leave it null.
     */
    private Double shishoupercent;
    private Integer isnointegralflag;
    private Integer isnochangeflag;
    private Integer isnocashboxflag;
}
