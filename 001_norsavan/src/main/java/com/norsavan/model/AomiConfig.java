/*
 * Entity for the aomiconfig table: app id, merchant id, private key, server URL and a bill date.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("aomiconfig")
public class AomiConfig {

    /**
     * The key is the appid itself, supplied by the caller (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private String appid;
    private String merchantid;
    private String privatekey;
    private String severurl;
    private Date ambilldate;
}
