package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("backtakeoutfoodbill")
public class Backtakeoutfoodbill {

    private List<Backtakeoutfoodbilldetailed> partItem;
    private String outorderid;
    private String refundId;
    private Integer atype;
    private String orderid;
    private Double refundPrice;
    private Integer ognid;
}
