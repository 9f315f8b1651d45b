/*
 * Maps one row of the exceptionalprintinfo table. It holds a print job's printer name, header and
 * dish data, several guid strings, numbering ranges, cut type, status and repair count, under an
 * auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("exceptionalprintinfo")
public class ExceptionalPrintinfo {

    /**
     * AUTO: printerinfoid is assigned by the database and written back after insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer printerinfoid;
    private String printername;
    private String headdata;
    private String dishesdata;
    private String pibguid;
    private String pdguid;
    private String bypdguid;
    private String pitguid;
    private String taskgroup;
    /**
     * printinfoendnum and printinfostartnum are Integer wrappers and may be null, so check them
     * before using them as a range.
     */
    private Integer printinfoendnum;
    private Integer printinfostartnum;
    private Integer cuttype;
    private String infogroupname;
    private String senderguid;
    private Integer status;
    private String createdate;
    private Integer repairnum;
}
