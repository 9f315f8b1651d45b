package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("exceptionalprintinfo")
public class ExceptionalPrintinfo {

    private String printerinfoid;
    private String printername;
    private String headdata;
    private String dishesdata;
    private String pibguid;
    private String pdguid;
    private String bypdguid;
    private String pitguid;
    private String taskgroup;
    private String printinfoendnum;
    private String printinfostartnum;
    private String cuttype;
    private String infogroupname;
    private String senderguid;
    private String status;
    private String createdate;
    private String repairnum;
}
