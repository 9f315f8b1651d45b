package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

/**
 * Maps printerinfo rows, which carry head and dish data as text along with device and type guids.
 * The database assigns printerinfoid on insert.
 */
@Data
@TableName("printerinfo")
public class Printerinfo {

    /**
     * AUTO: printerinfoid is generated by the database and written back into this field after an
     * insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer printerinfoid;

    private String dishesdata;
    private String headdata;
    private String pdguid;
    private String bypdguid;
    private String pitguid;
    private String pibguid;
    private Integer printercount;
    private String taskgroup;
    private String senderguid;
    private String infogroupname;
    private Integer status;
    private Date createdate;
    /**
     * The underscored field biz_id maps to the column of the same name.
     */
    private String biz_id;
    private Integer cuttype;
    private Integer repairnum;
    /**
     * Under the default camel-to-underscore mapping this is column time_to_shop.
     */
    private String timeToShop;
    /**
     * A string column, not a boolean or an integer, so callers compare it as text.
     */
    private String isonedishes;
    private String printername;
}
