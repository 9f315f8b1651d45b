/*
 * Carries an open-table request whose dningtype and trailing fields start with defaults. A parsed
 * value replaces a default, so a request without those keys still yields operator -999 and zero
 * codes.
 */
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
    private Integer dningtype = 0;
    // 小程序开台不带的项：线上操作员 -999 开台，设备类型、使用方式与同一消息的点菜一致（未传时按 0），非快餐
    private String epno = "-999";
    private String userepno = "-999";
    private Integer devicetype = 0;
    private Integer usingtype = 0;
    private Integer isfastfood = 0;
}
