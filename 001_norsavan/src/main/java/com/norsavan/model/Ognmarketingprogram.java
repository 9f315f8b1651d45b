/*
 * Maps an ognmarketingprogram row; programid is the key and is set by the caller, so byId calls
 * ignore ognid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ognmarketingprogram")
public class Ognmarketingprogram {

    @TableId(type = IdType.INPUT)
    private Integer programid;
    private Integer ognid;
}
