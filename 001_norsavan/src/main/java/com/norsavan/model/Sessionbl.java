package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("sessionbl")
public class Sessionbl {

    private String deviceno;
    private String userno;
    private Date dltime;
}
