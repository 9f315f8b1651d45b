package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps reportcategorycdm rows, pairing an rcid with a cdid; the class has no key.
 */
@Data
@TableName("reportcategorycdm")
public class Reportcategorycdm {

    private Integer rcid;
    private Integer cdid;
}
