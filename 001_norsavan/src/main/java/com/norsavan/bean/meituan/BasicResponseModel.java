/*
 * Generic reply envelope: an Integer code and msg around a content payload of type T.
 */
package com.norsavan.bean.meituan;

import lombok.Data;

@Data
public class BasicResponseModel<T> {

    private T content;
    private Integer code;
    private String msg;
}
