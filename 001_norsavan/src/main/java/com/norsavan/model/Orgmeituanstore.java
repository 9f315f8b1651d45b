/*
 * Maps an orgmeituanstore row holding the token and qbtoken strings; it has no key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgmeituanstore")
public class Orgmeituanstore {

    private String token;
    private String qbtoken;
}
