package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class EcoChangeTableReq {

    private Integer tid;
    private Integer blid;
    private String tableno;
    private String oid;
    private String sid;
}
