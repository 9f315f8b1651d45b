package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodbillnotice")
public class Takeoutfoodbillnotice {

    private Integer type;
    private String outorderid;
    @TableId
    private String id;
    private String orderid;
    private Takeoutfoodbill takeoutfoodbill;
    private Takeoutfoodbill takeoutfoodbillCopy;
    private String data;
    private String reason;
}
