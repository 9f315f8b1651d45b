/*
 * Maps an ognaccountaccuracy row keyed by accountaccuracyid, which the caller sets before insert
 * because IdType.INPUT generates nothing.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognaccountaccuracy")
public class Ognaccountaccuracy {

    @TableId(type = IdType.INPUT)
    private Integer accountaccuracyid;
    private Integer ognid;
}
