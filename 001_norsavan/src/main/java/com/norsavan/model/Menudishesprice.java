package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("menudishesprice")
public class Menudishesprice {

    private Double boxtotal;
    private Double ratedcost;
    private Double price;
    private String dishalias;
    private Integer dishesid;
    private Integer dnid;
    private Integer menuid;
    private Double pricea;
    private Integer specialOffer;
    private Double ordercommission;
    private Double deliverycommission;
    private Double cookcommission;
    private Double memberprice;
    private Double cookercommission;
    private String dishshorthand;
    private Integer packflag;
    private String gid;
}
