package com.norsavan.bean;

import lombok.Data;

@Data
public class EcoOrderDetailOtJSON {

    private String fdi_billdetailedid;
    private String fdi_menuid;
}
