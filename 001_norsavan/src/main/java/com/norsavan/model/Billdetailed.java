package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.ArrayList;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billdetailed")
public class Billdetailed {

    private Integer spellfooddetailedid;
    private Integer billid;
    @TableId
    private Integer billdetailedid;
    private Integer dishesid;
    private String dishesname;
    private String dishesno;
    private Double count;
    private Integer packageflag;
    private Integer dnid;
    private Double packdetailprice;
    private String remark;
    private Integer isnoweighing;
    private Double rpjiajiaamount;
    private String involveid;
    private Double packing;
    private String practiceid;
    private Double discount;
    private ArrayList<Object> toppings;
    private Date sendtime;
    private String detailopentime;
    private String detailstatustime;
    private String mposrunnerend;
    private Date callend;
    private Integer useepid;
    private Integer waiterepid;
    private Integer rcid;
    private String menuid;
    private Integer backflag;
    private String sourcetableno;
    private Integer freeflag;
    private Integer dandiscountflag;
    private String dandiscountreason;
    private Integer specialOffer;
    private String specialGrade;
    private Integer packageitemid;
    private Integer packagezfflag;
    private Double czcount;
    private Double price;
    private Double pricea;
    private Double memberprice;
    private Integer expandflag;
    private Double valuationcount;
    private String practiceamount;
    private Integer practicetype;
    private Integer realprice;
    private Integer cdid;
    private Integer ognid;
    private Double weightprice;
    private Integer mealmark;
    private Double fullcutprice;
    private String useepname;
    private Integer fullcutflag;
    private String billdetailedmemberuuid;
    private Integer changnameflag;
    private String deviceno;
    private Integer buyagainflag;
    private String buyagaindiscount;
    private Double weightpricea;
    private Double weightpricediscount;
    private Double receivableprice;
    private Double freeafterprice;
    private Integer detailstatus;
    private String ratedcost;
    private Integer devicetype;
    private Double discountamount;
    private String weighdnid;
    private Integer toppingflag;
    private Integer changpriceflag;
    private Integer originalprice;
    private String acceptuser;
    private String dsId;
    private String dsid;
    private String buyAgainDiscount;
    private Integer buyAgainFlag;
    private Integer norealprice;
}
