/*
 * Maps an orgmemberstore row holding store ids, wshappid and wshappsecret, wshurl and Integer type
 * and flag values.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgmemberstore")
public class Orgmemberstore {

    /**
     * ognid is the key with IdType.INPUT, so the caller sets it before insert, and byId calls use
     * it.
     */
    @TableId(type = IdType.INPUT)
    private Integer ognid;
    private String memberstoreid;
    private Integer acewillparamid;
    private Integer openwshstorecard;
    private String wshstoreid;
    private Integer wshtype;
    private String wshappid;
    private String wshappsecret;
    private String wshurl;
}
