package com.norsavan.vo;

import lombok.Data;

@Data
public class OpenTableReqVo {

    private String batchid;
    private String amoid;
    private String tableno;
    private String member;
    private String memberInfo;
}
