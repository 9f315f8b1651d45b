/*
 * Maps an ognkds row of the kdsbasestation and kdsno strings; it has no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognkds")
public class OgnKds {

    private String kdsbasestation;
    private String kdsno;
}
