package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps printerdevicetypebill rows, keyed by a caller-supplied pdguid. Each row carries the pitguid
 * and pibguid of the other printer tables together with its print options.
 */
@Data
@TableName("printerdevicetypebill")
public class Printerdevicetypebill {

    private Integer customertype;
    /**
     * INPUT key: the caller must set pdguid before an insert.
     */
    @TableId(type = IdType.INPUT)
    private String pdguid;
    private String pitaliasname;
    private String pibaliasname;
    private Integer langid;
    /**
     * pibguid and pitguid share their names with the keys of Printerinfobill and Printerinfotype,
     * but nothing in this class enforces that link.
     */
    private String pibguid;
    private String pitguid;
    private Integer pitcuttype;
    private Integer printercount;
    private Integer langidtype;
    private Integer secondlangid;
    private String format;
    private Integer printbackdishes;
    private Integer printcategorysub;
    private String waimaitype;
}
