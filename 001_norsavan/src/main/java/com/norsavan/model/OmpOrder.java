/*
 * Maps an omporder row of snake_case bill numbers, ids, state and source strings.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("omporder")
public class OmpOrder {

    private String bill_num;
    /**
     * billid is the key, and the caller sets it; the omp_ ids are plain columns.
     */
    @TableId(type = IdType.INPUT)
    private String billid;
    private String omp_billid;
    private String omp_fatherbillid;
    private String copy_bill_num;
    private String third_bill_num;
    private String bill_state;
    private String order_source;
}
