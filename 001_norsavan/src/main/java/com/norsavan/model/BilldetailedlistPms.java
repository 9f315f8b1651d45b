/*
 * Entity for billdetailedlistpms: an old and a new line id, a count, a send time and an all flag;
 * no key is declared.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billdetailedlistpms")
public class BilldetailedlistPms {

    /**
     * This is a Boolean wrapper, not a boolean, so Lombok names the getter getIsAll.
     */
    private Boolean isAll;
    private Integer billdetailedidOld;
    private Integer billdetailedidNew;
    private Integer billdetailedid;
    private Double count;
    private Date sendtime;
}
