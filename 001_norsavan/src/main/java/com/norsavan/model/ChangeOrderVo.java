/*
 * Carries a bill, its free dishes and a dish flag together, built through Lombok's builder or its
 * constructors. Only dishFlag is mapped to a column of changeordervo.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("changeordervo")
public class ChangeOrderVo {

    /**
     * exist = false keeps billlist and dishFree out of generated SQL, so they are set and read
     * only in memory.
     */
    @TableField(exist = false)
    private Billlist billlist;
    @TableField(exist = false)
    private List<Billdetailedlist> dishFree;
    private Integer dishFlag;
}
