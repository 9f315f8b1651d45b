/*
 * Maps a memberconsume row of Integer settings; rcids is a list that is not a column.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("memberconsume")
public class MemberConsume {

    private Integer memberconsumetype;
    private Integer rewardmethod;
    private Integer outsideincome;
    private Integer covercharge;
    private Integer servicecharge;
    /**
     * Because of exist = false, rcids is never written to memberconsume and is null after a
     * select.
     */
    @TableField(exist = false)
    private List<Integer> rcids;
}
