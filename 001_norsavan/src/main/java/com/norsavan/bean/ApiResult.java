package com.norsavan.bean;

import java.util.ArrayList;
import lombok.Data;

@Data
public class ApiResult<T> {

    private ArrayList<Object> list;
}
