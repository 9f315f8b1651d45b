/*
 * Maps one row of the costdepartment table: a name, a number, a status and several Integer flags
 * under an auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("costdepartment")
public class Costdepartment {

    /**
     * AUTO: cdid is assigned by the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer cdid;
    private String cdname;
    private Integer status;
    private String cdno;
    /**
     * These is-flags are Integer wrappers, so each can be null as well as a number; callers should
     * handle null.
     */
    private Integer istimeout;
    private Integer isservicecost;
    private Integer isteacost;
    private Integer istipping;
    private Integer isbusinessincome;
    private Integer isboxcost;
}
