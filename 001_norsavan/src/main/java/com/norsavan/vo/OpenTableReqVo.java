package com.norsavan.vo;

import com.norsavan.bean.weixin.SaulPayMemberInfo;
import lombok.Data;

@Data
public class OpenTableReqVo {

    private String batchid;
    private String amoid;
    private String tableno;
    private Integer member;
    private SaulPayMemberInfo memberInfo;
}
