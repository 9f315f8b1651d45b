/*
 * Maps one row of the changepricerecords table. It records a price change on one bill detail line,
 * with its dish, the two prices, the count, the times and the user ids.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("changepricerecords")
public class ChangePriceRecords {

    private String acceptuser;
    /**
     * The key is the caller-supplied bill detail id, so a record is stored per billdetailedid and
     * cannot be inserted twice for the same line.
     */
    @TableId(type = IdType.INPUT)
    private Integer billdetailedid;
    private Integer dishesid;
    private Double count;
    private String billid;
    private String billno;
    private Integer changnameflag;
    private String dishesname;
    private String dishesno;
    private Date checktime;
    private Date opentime;
    private Integer ognid;
    private Double pricea;
    private Double price;
    private Integer createuser;
    private Integer tableid;
    private Double totalprice;
}
