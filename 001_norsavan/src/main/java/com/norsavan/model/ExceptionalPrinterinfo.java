package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("exceptionalprinterinfo")
public class ExceptionalPrinterinfo {

    private String printerinfoid;
    private String printname;
    private String printtitle;
    private String time;
    private String tablename;
    private List<PrinterDishesdetail> printerDishesdetails;
    private String printerType;
}
