package com.norsavan.bean;

import lombok.Data;

@Data
public class Response {

    private Meta meta;

    /**
     * Result header of the reply; "000000" in code means success.
     */
    @Data
    public static class Meta {

        private String code;
    }
}
