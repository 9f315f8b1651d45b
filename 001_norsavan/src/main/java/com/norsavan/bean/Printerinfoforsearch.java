package com.norsavan.bean;

import com.norsavan.model.PrinterDishesdetail;
import java.util.List;
import lombok.Data;

@Data
public class Printerinfoforsearch {

    private String pdguid;
    private String bypdguid;
    private String pitguid;
    private String pibguid;
    private String taskgroup;
    private String printinfoendnum;
    private String printinfostartnum;
    private String cuttype;
    private String infogroupname;
    private String senderguid;
    private String status;
    private String createdate;
    private String printername;
    private String printerinfoid;
    private String repairnum;
    private HeadData headdata;
    private List<PrinterDishesdetail> dishesdata;
}
