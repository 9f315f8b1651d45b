/*
 * Row of wdcgzh holding one Integer field, wxdctype, and no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("wdcgzh")
public class Wdcgzh {

    private Integer wxdctype;
}
