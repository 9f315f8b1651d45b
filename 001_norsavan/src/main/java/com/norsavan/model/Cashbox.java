package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("cashbox")
public class Cashbox {

    private Integer ognid;
    private Date time;
    private Integer waiterepid;
}
