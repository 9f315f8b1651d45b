/*
 * Maps an mdecofailretry row: a url, the checkoutReq and changeitemReq strings, a status and a
 * createTime, keyed by a string id that the caller sets.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("mdecofailretry")
public class MdEcoFailretry {

    @TableId(type = IdType.INPUT)
    private String id;
    private String url;
    private String checkoutReq;
    private Integer status;
    private Date createTime;
    private String changeitemReq;
}
