/*
 * Bare status reply with an Integer code and a msg, both null until set.
 */
package com.norsavan.bean.hzzp;

import lombok.Data;

@Data
public class ResultBean {

    private Integer code;
    private String msg;
}
