/*
 * Entity for billdishesdoneinfo: per-bill serving statistics. It holds the bill's times, guest and
 * table counts, dish and hurry counts, and the earliest and latest runner times, with those times
 * kept as Strings.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billdishesdoneinfo")
public class Billdishesdoneinfo {

    private Integer validrecord;
    /**
     * Keyed by billid, supplied by the caller (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private String billid;
    private String billno;
    private Integer blid;
    private Integer ognid;
    private String paydate;
    private Integer openptid;
    private Integer payptid;
    private Integer tableid;
    private String datetime;
    private String paytime;
    private String cleantime;
    private Integer member;
    private Integer tables;
    private Double count;
    private Integer typecount;
    private Integer hurrycount;
    private Integer cdid;
    private String minrunnerstart;
    private String maxrunnerstart;
    private String maxrunnersendtime;
    private String sendtime;
}
