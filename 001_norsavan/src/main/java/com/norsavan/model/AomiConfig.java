package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("aomiconfig")
public class AomiConfig {

    private String appid;
    private String merchantid;
    private String privatekey;
    private String severurl;
    private Date ambilldate;
}
