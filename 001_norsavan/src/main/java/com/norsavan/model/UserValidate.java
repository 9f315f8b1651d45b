/*
 * Row of uservalidate with a type and the text fields epno, password and cardno.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("uservalidate")
public class UserValidate {

    private Integer type;
    private String epno;
    private String password;
    private String cardno;
}
