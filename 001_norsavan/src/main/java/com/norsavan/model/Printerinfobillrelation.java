package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps printerinfobillrelation rows, pairing pibguid58 with pibguid. The class has no key.
 */
@Data
@TableName("printerinfobillrelation")
public class Printerinfobillrelation {

    private String pibguid58;
    private String pibguid;
}
