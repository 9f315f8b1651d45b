/*
 * Maps one row of the exceptionalprinterinfo table: a printer, a title, a time and a table name,
 * with a detail list attached in memory only.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("exceptionalprinterinfo")
public class ExceptionalPrinterinfo {

    @TableId(type = IdType.AUTO)
    private Integer printerinfoid;
    private String printname;
    private String printtitle;
    private String time;
    private String tablename;
    /**
     * exist = false: the detail list is not a column and must be saved and loaded separately.
     */
    @TableField(exist = false)
    private List<PrinterDishesdetail> printerDishesdetails;
    private String printerType;
}
