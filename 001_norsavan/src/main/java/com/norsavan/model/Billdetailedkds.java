/*
 * Entity for billdetailedkds: the kitchen state of one bill line, with its order, count, serve
 * flag, cook and cooking times.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billdetailedkds")
public class Billdetailedkds {

    private Integer ognid;
    private String billid;
    private Integer billdetailedorder;
    /**
     * Keyed by the bill line id, supplied by the caller (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private Integer billdetailedid;
    private Double dishescount;
    private Integer iskdsserve;
    private Integer cookfirstid;
    private Date cookstart;
    private String kdsrunnerstart;
    private String cooktime;
    private Date opendishestime;
}
