package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("deviceinfokey")
public class Deviceinfokey {

    private String infokey;
    private Date biktime;
    private String feedback;
    private String info;
}
