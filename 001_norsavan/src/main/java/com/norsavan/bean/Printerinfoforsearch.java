/*
 * Lombok @Data print task record. It holds printer and template guids, task group, start and end
 * print info numbers, cut type, sender, status, a creation date as a string, a repair count, a
 * HeadData header and the PrinterDishesdetail lines. Every field is boxed or a reference and
 * defaults to null.
 */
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
    private Integer printinfoendnum;
    private Integer printinfostartnum;
    private Integer cuttype;
    private String infogroupname;
    private String senderguid;
    private Integer status;
    private String createdate;
    private String printername;
    private Integer printerinfoid;
    private Integer repairnum;
    private HeadData headdata;
    private List<PrinterDishesdetail> dishesdata;
}
