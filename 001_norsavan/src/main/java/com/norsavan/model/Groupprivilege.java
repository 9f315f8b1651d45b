/*
 * Row of groupprivilege pairing a pgid with a pvid; it has no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("groupprivilege")
public class Groupprivilege {

    private Integer pgid;
    private Integer pvid;
}
