/*
 * Row of userinfo for one user, keyed by an epid the database generates on insert. The usermode
 * and languageid fields also appear in UserSetting under the same epid name.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("userinfo")
public class Userinfo {

    private String epno;
    @TableId(type = IdType.AUTO)
    private Integer epid;
    private String epname;
    private String eptel;
    private String userPhotoUrl;
    private String account;
    private Integer status;
    private Integer omp_id;
    private String epcardno;
    private Integer usermode;
    private Integer languageid;
    private String language;
    private String contury;
    private String snkey;
    private Integer userstate;
    private String userpwd;
}
