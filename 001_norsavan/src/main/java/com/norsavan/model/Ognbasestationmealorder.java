/*
 * Maps an ognbasestationmealorder row, which shares the basestationid, basestationno and
 * kdsparameters names with Ognbasestation.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognbasestationmealorder")
public class Ognbasestationmealorder {

    /**
     * With IdType.INPUT, the caller sets basestationid before insert.
     */
    @TableId(type = IdType.INPUT)
    private Integer basestationid;
    private String basestationno;
    private String kdsparameters;
    private String zdtype;
    private Integer isdownload;
}
