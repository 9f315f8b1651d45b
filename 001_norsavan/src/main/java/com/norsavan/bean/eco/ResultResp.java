/*
 * Generic builder-built result that holds a success flag, a message and data of type T; because
 * success is a primitive boolean, its getter is isSuccess.
 */
package com.norsavan.bean.eco;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ResultResp<T> {

    private boolean success;
    private String msg;
    private T data;
}
