package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("printerdevicetypebill")
public class Printerdevicetypebill {

    private Integer customertype;
    private String pdguid;
    private String pitaliasname;
    private String pibaliasname;
    private Integer langid;
    private String pibguid;
    private String pitguid;
    private Integer pitcuttype;
    private Integer printercount;
    private String langidtype;
    private String secondlangid;
    private String format;
    private Integer printbackdishes;
    private String printcategorysub;
    private String waimaitype;
}
