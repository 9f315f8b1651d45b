package com.norsavan.bean;

import java.util.List;
import lombok.Data;

/**
 * Reply of the pay-confirm calls: "code" ("0" success, "1" failure), the message key in "msg" and,
 * for list queries, the rows in "list".
 */
@Data
public class ApiResult<T> {

    private String code;
    private String msg;
    private List<T> list;

    public static <T> ApiResult<T> result(String code, String msg) {
        ApiResult<T> apiResult = new ApiResult<>();
        apiResult.setCode(code);
        apiResult.setMsg(msg);
        return apiResult;
    }

    public static <T> ApiResult<T> success() {
        return result("0", "Successfuloperation!");
    }

    public static <T> ApiResult<T> fail() {
        return result("1", "Operationfailed");
    }

    public static <T> ApiResult<T> setList(List<T> list) {
        ApiResult<T> apiResult = success();
        apiResult.list = list;
        return apiResult;
    }
}
