/*
 * Entity for billeventtlog: an event on a bill, such as one touching a second bill, a table move
 * or a line. It records the type, staff, time, source and target tables, and pre-times.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billeventtlog")
public class Billeventtlog {

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills an empty belid with a generated UUID string when the
     * row is inserted.
     */
    @TableId(type = IdType.ASSIGN_UUID)
    private String belid;
    /**
     * ognid is a String here, while the other entities hold it as an Integer.
     */
    private String ognid;
    private String bcltype;
    private Integer bcltypeid;
    private String billid;
    private String billid2;
    private Integer useepid;
    private Date bcltime;
    private Integer tableid;
    private Integer sourcetableid;
    private String billdetailedid;
    private Integer preflag;
    private String sourcepretime;
    private String targetpretime;
}
