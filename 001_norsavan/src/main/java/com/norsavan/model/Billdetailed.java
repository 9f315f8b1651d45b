/*
 * Maps one ordered line of a bill in the billdetailed table: the dish, its counts, several prices
 * and discounts, marks for gifts, returns, packages, coupons and buy-again, and the staff, devices
 * and times involved. Lombok @Data writes most of the accessors. Fields whose names differ only in
 * case have hand-written accessors below. The camel-case twins and toppings are not columns, so
 * they travel only with the object and its JSON.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * autoResultMap makes MyBatis-Plus build a result map from these field mappings for its own
 * selects.
 */
@Data
@TableName(value = "billdetailed", autoResultMap = true)
public class Billdetailed {

    private Integer spellfooddetailedid;
    private String billid;
    /**
     * The line id is supplied by the caller (IdType.INPUT), not generated by the database.
     */
    @TableId(type = IdType.INPUT)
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
    /**
     * involveid is a String here but an Integer in Billdetailedlist, so a value moved between the
     * two classes has to be converted.
     */
    private String involveid;
    private Double packing;
    private Integer practiceid;
    private Double discount;
    /**
     * Not a column and has no initializer, so it is null until set; Billdetailedlist starts the
     * same field as an empty list.
     */
    @TableField(exist = false)
    private List<BilldetailedTopping> toppings;
    private Date sendtime;
    private String detailopentime;
    /**
     * A String here, while Billdetailedlist holds detailstatustime as a Date.
     */
    private String detailstatustime;
    private Date mposrunnerend;
    private Date callend;
    private Integer useepid;
    private Integer waiterepid;
    private Integer rcid;
    /**
     * menuid is a String here and an Integer in Billdetailedlist.
     */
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
    private Double practiceamount;
    private Integer practicetype;
    private Double realprice;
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
    private Double buyagaindiscount;
    private Double weightpricea;
    private Double weightpricediscount;
    private Double receivableprice;
    private Double freeafterprice;
    private Integer detailstatus;
    private Double ratedcost;
    private Integer devicetype;
    private Double discountamount;
    /**
     * weighdnid is a String here and an Integer in Billdetailedlist.
     */
    private String weighdnid;
    private Integer toppingflag;
    private Integer changpriceflag;
    private Double originalprice;
    /**
     * acceptuser is a String here and an Integer in Billdetailedlist and BilldetailedMember.
     */
    private String acceptuser;
    /**
     * Not a column; dsid below is the one MyBatis-Plus reads and writes.
     */
    @TableField(exist = false)
    private Integer dsId;
    private Integer dsid;
    @TableField(exist = false)
    private Double buyAgainDiscount;
    @TableField(exist = false)
    private Integer buyAgainFlag;
    private Double norealprice;
    private Double appoffersprice;
    private String omporderitemuuid;

    // buyagainflag/buyAgainFlag、buyagaindiscount/buyAgainDiscount、dsid/dsId 仅大小写不同，Lombok 不生成其访问方法，故手写；驼峰字段只用于 JSON，无对应列

    public Integer getBuyagainflag() {
        // Returns the column field, not the JSON-only buyAgainFlag; nothing in this class copies
        // one into the other.
        return buyagainflag;
    }

    public void setBuyagainflag(Integer buyagainflag) {
        this.buyagainflag = buyagainflag;
    }

    public Double getBuyagaindiscount() {
        return buyagaindiscount;
    }

    public void setBuyagaindiscount(Double buyagaindiscount) {
        this.buyagaindiscount = buyagaindiscount;
    }

    public Integer getDsid() {
        // Column value; getDsId returns the separate non-column field, and the two are not kept in
        // step.
        return dsid;
    }

    public void setDsid(Integer dsid) {
        this.dsid = dsid;
    }

    public Integer getDsId() {
        return dsId;
    }

    public void setDsId(Integer dsId) {
        this.dsId = dsId;
    }

    public Double getBuyAgainDiscount() {
        return buyAgainDiscount;
    }

    public void setBuyAgainDiscount(Double buyAgainDiscount) {
        this.buyAgainDiscount = buyAgainDiscount;
    }

    public Integer getBuyAgainFlag() {
        return buyAgainFlag;
    }

    public void setBuyAgainFlag(Integer buyAgainFlag) {
        this.buyAgainFlag = buyAgainFlag;
    }
}
