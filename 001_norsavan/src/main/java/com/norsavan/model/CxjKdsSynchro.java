/*
 * Maps one row of the cxjkdssynchro table: a type, an info string and a Long ts under an
 * auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("cxjkdssynchro")
public class CxjKdsSynchro {

    private Integer fdbtype;
    private String fdcinfo;
    /**
     * Long rather than Integer, so values beyond the int range fit.
     */
    private Long ts;
    @TableId(type = IdType.AUTO)
    private Integer fdicxjid;
}
