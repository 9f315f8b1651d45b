package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps srtakeoutfoodbillmergepay rows, each holding a wpaytype and a pay_money amount.
 */
@Data
@TableName("srtakeoutfoodbillmergepay")
public class SRTakeoutfoodbillmergepay {

    private Integer wpaytype;
    private Double pay_money;
}
