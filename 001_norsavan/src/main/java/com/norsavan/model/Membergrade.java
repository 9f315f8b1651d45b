/*
 * Maps a membergrade row keyed by a generated mbgid, holding brandid, status, mbg-prefixed names
 * and texts, Integer flags and a Double mbgcreditprice.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("membergrade")
public class Membergrade {

    private Integer brandid;
    /**
     * With AUTO, mbgid is filled by the database on insert and copied back by MyBatis-Plus.
     */
    @TableId(type = IdType.AUTO)
    private Integer mbgid;
    private Integer status;
    private String mbgname;
    private String mbgmode;
    private Integer mbgnum;
    private String mbgtitle;
    private String mbgprivileges;
    private String mbgsummaries;
    private Integer mbgchargeflag;
    private Integer mbgcreditflag;
    private Double mbgcreditprice;
    private Integer mbgmemberdiscount;
}
