/*
 * Maps orgweixinoralipay, which binds only ognid, a key the caller sets before insert under
 * IdType.INPUT.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("orgweixinoralipay")
public class Orgweixinoralipay {

    @TableId(type = IdType.INPUT)
    private Integer ognid;
}
