package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("ampayflow")
public class AmPayFlow {

    private Date date;
    private String payNo;
}
