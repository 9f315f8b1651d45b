/*
 * Maps an ognperiodscheme row pairing pstid with ognid; it has no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognperiodscheme")
public class Ognperiodscheme {

    private Integer pstid;
    private Integer ognid;
}
