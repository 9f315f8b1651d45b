package com.norsavan.bean;

import lombok.Data;

@Data
public class Response {

    private String meta;
}
