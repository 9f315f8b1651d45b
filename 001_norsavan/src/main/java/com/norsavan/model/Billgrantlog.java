/*
 * Entity for billgrantlog: an authorisation logged against a bill or bill line, with the staff and
 * manager ids, type, remark and time.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billgrantlog")
public class Billgrantlog {

    /**
     * The database generates this key on insert (IdType.AUTO).
     */
    @TableId(type = IdType.AUTO)
    private Integer bglid;
    private String billid;
    private Integer ognid;
    private Integer billdetailedid;
    private Integer useepid;
    private Integer managerepid;
    private String remark;
    private Date bgltime;
    private String bgltype;
    private Integer bgltypeid;
}
