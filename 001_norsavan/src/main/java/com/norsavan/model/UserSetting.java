/*
 * Row of usersetting holding usermode and languageid for each epid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("usersetting")
public class UserSetting {

    /**
     * AUTO on epid: the database assigns it on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer epid;
    private Integer usermode;
    private Integer languageid;
}
