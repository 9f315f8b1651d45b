package com.norsavan.bean.weixin;

import java.util.List;
import lombok.Data;

@Data
public class WeixOrderDishes {

    private Integer did;
    private Integer duid;
    private Double number;
    private Double price;
    private Integer isWeigh;
    private Integer bargainprice;
    private Integer bgift;
    private String bbuySno;
    private String bgiftSno;
    private String remark;
    private WeixCooks cooks;
    private String dishsno;
    private String name;
    private String pkid;
    private String normalname;
    private String dishunit;
    private List<Integer> membergid;
    private String orgprice;
    private String memberprice;
    private String dishimg;
    private Integer bmemberprice;
    private Boolean cpqflag;
    private Integer singlediscount;
    private String cpqRules;
    private Integer cpqhasbeen;
    private String cpqDeno;
    private String aprice;
    private Integer cpquse;
    private String uuid;
    private String dbid;
}
