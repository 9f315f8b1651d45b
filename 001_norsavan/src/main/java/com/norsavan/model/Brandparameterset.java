/*
 * Maps one row of the brandparameterset table, holding parameter values and settings for one brand
 * id under an auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("brandparameterset")
public class Brandparameterset {

    @TableId(type = IdType.AUTO)
    private Integer pmsid;
    private String value3;
    private String value4;
    private String value5;
    private Integer lengthtime;
    private String remarkcustom;
    private Integer parentchildflag;
    private Integer brandid;
    /**
     * These two camelCase names, unlike the lowercase fields, map to underscored columns when
     * MyBatis-Plus's default camel-to-underscore mapping is on.
     */
    private String meituanAllinPayAppkey;
    private String meituanAllinPayAppSecret;
}
