package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("changeordervo")
public class ChangeOrderVo {

    private Billlist billlist;
    private List<Billdetailedlist> dishFree;
    private Integer dishFlag;
}
