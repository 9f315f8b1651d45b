/*
 * Row of the tablecall table holding a deviceno, tableno, computerip and status for each entry.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("tablecall")
public class TableCall {

    /**
     * INPUT: MyBatis-Plus does not generate cid, so set it before insert.
     */
    @TableId(type = IdType.INPUT)
    private String cid;
    private Date createdate;
    private String deviceno;
    private Integer ognid;
    private String tableno;
    private String computerip;
    private Integer status;
}
