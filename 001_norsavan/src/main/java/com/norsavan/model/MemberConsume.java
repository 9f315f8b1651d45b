package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("memberconsume")
public class MemberConsume {

    private Integer memberconsumetype;
    private Integer rewardmethod;
    private Integer outsideincome;
    private Integer covercharge;
    private Integer servicecharge;
    private String rcids;
}
