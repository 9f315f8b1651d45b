package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("cxjkdssynchro")
public class CxjKdsSynchro {

    private Integer fdbtype;
    private String fdcinfo;
    private Long ts;
    private String fdicxjid;
}
