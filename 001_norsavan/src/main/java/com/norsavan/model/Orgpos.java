/*
 * Maps an orgpos row of deviceno, orgposno and orgpospwd for an ognid, keyed by an orgposid that
 * the database generates on insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgpos")
public class Orgpos {

    @TableId(type = IdType.AUTO)
    private Integer orgposid;
    private String deviceno;
    private String orgpospwd;
    private Integer ognid;
    private String orgposno;
}
