/*
 * Maps a bill line in the billdetailedlist table, together with names, menu prices and working
 * fields that the slips and price merges use. Several fields are not columns (practices, toppings,
 * member lines, tps, gids) and are filled on the object only. Its own equals and hashCode replace
 * the ones @Data would generate, and they define when two lines count as the same dish for merging
 * and for removeAll. Many numeric fields start at 0 or 0.0, so a line built with new does not
 * carry null in them.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.bean.toppoing.Billdetailedtps;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import lombok.Data;

@Data
@TableName("billdetailedlist")
public class Billdetailedlist {

    private String dishesno;
    /**
     * The equals check compares isnoweighing, price, pricea, specialOffer and buyagainflag with
     * Objects.equals, so a line read with null in one of them is not equal to a new line holding
     * the default 0 or 0.0 there.
     */
    private Integer isnoweighing = 0;
    private Double count;
    private Double czcount = 0.0;
    private String dishesname;
    private Double pricea = 0.0;
    private String dnname;
    private Integer involveid;
    /**
     * The line id is supplied by the caller (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private Integer billdetailedid;
    private Integer mealmark;
    private Integer dishesid;
    private String sourcetableno;
    private Double price = 0.0;
    private Double packdetailprice;
    private Integer practiceid = 0;
    private Double practiceamount = 0.0;
    private Integer freeflag;
    private String remark;
    private Integer detailstatus;
    private Double valuationcount = 0.0;
    private Integer packageflag;
    private Integer packagezfflag;
    private Double rpjiajiaamount;
    private Integer changnameflag;
    private Integer lowestflag;
    private Integer serviceflag;
    private Double orderprice;
    private Double deliveryprice;
    private Double takeawayprice;
    private Double chefprice;
    private Double ratedcost;
    private Integer lengthtime;
    private Integer changpriceflag;
    private Double packing;
    private Integer chefepid;
    private String deviceno;
    private Integer rpdid;
    private Integer dnid;
    private Integer menuid;
    private Integer packageitemid = 0;
    private Date sendtime;
    private Integer practicetype;
    private Integer rcid;
    private String rcno;
    private Integer rcfid;
    private String rcfno;
    private Integer specialOffer = 0;
    private Date detailstatustime;
    private Integer byDishesId;
    private String byDishesNo;
    /**
     * discount has no default, so a new line (null) and one with discount 0.0 are not equal.
     */
    private Double discount;
    private Integer byFreeFlag;
    private Integer fullcutflag = 0;
    private Integer backbilldetailedid;
    private Integer backflag;
    private Double memberprice;
    private Integer buyagainflag = 0;
    private Double buyagaindiscount;
    private Integer alreadyorderdishes;
    private String buyAgainID;
    private String buyAgainA;
    private String buyAgainB;
    private Integer dandiscountflag = 0;
    private String dandiscountreason;
    private String dishesPackageOnlyZhuCaiBool;
    private Integer packagedetailedid;
    private Boolean isduodanwei;
    private String remarkZheng;
    private Integer taoCanDetailBiaoZhunCount;
    private String specialGrade;
    private Integer toppingflag = 0;
    /**
     * Not a column; it starts as an empty list, so callers can add toppings without a null check.
     */
    @TableField(exist = false)
    private List<BilldetailedTopping> toppings = new ArrayList<>();
    private Integer weighdnid;
    private String weighdnname;
    private Integer useepid;
    private String useepname;
    private Integer waiterepid;
    private String waiterepname;
    private Integer cdid;
    private Integer isnotakeaway;
    private String orderbatch;
    private String openid;
    private String rcname;
    private String practicename;
    private String freememo;
    private Double originalprice;
    private String tpids;
    private Double toppingpricea;
    private Double weightpricea;
    private Integer spellfooddetailedid;
    private String wholenote;
    private Integer acceptuser;
    private String billid;
    private String sourcebillid;
    private Integer ognid;
    private Integer sendflag;
    private Double cookercommission;
    private Integer programid;
    private Integer dsid;
    private Integer expandflag;
    private Integer isautoloadingpeople;
    private Integer isautoloadingtable;
    private Integer isguqing;
    private Double realprice;
    private String rcInformation;
    private Double unitprice;
    private Integer itemorder;
    @TableField(exist = false)
    private List<OrderPracticeReq> orderPractices;
    private String detailopentime;
    private Date mposrunnerend;
    private Date callend;
    private Double weightprice = 0.0;
    private String omporderitemuuid;
    @TableField(exist = false)
    private List<String> gids;
    private Double fullcutprice;
    private String billdetailedmemberuuid;
    private String czyepname;
    private Integer czyepid;
    private Integer isCheckout;
    private Double receivableprice;
    private Double freeafterprice;
    private String packid;
    private String packname;
    private Integer isstatisticspepoledishes = 0;
    private Double weightpricediscount;
    private Double pricediff;
    private Double discountprice;
    private Double memberDiscountSale;
    @TableField(exist = false)
    private List<BilldetailedMember> billdetailedMembers;
    @TableField(exist = false)
    private List<Billdetailedtps> tps;
    private String mergebilldetailedid;
    private Double discountamount;
    private Double norealprice;
    private Double appoffersprice;
    private Integer ismobileposserve;
    private Integer isatwillpack;
    private Integer ismorepractice;
    private Integer ismoredictionary;
    private Date paytime;

    /**
     * Two lines are equal when they are the same dish ordered the same way: the same name,
     * practice, unit and weighing, at the same prices, discount and marks (special price, free,
     * single discount, buy-again), and the same kind of line (returned, return line, buffet line,
     * package item). Count, weight, ids and times are not compared. The merges of identical lines
     * for the slips (BillPriceServiceImpl.mergeDishes, mergeDishesForCustomer...) look for such a
     * line with contains and then compare it field by field; the lists that drop their returned,
     * free or package lines with removeAll keep every line that differs from those in a mark.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Billdetailedlist)) {
            return false;
        }
        Billdetailedlist b = (Billdetailedlist) o;
        // Worked case: two lines for the same dish and unit, price 10.0, with backflag null and 0,
        // compare equal, because both count as unmarked. With backflag 0 and 1 they differ. Count,
        // weight and billdetailedid never enter the comparison.
        return Objects.equals(dishesname, b.dishesname) && Objects.equals(practiceid, b.practiceid)
                && Objects.equals(dnid, b.dnid) && Objects.equals(isnoweighing, b.isnoweighing)
                && Objects.equals(price, b.price) && Objects.equals(pricea, b.pricea) && Objects.equals(discount, b.discount)
                && Objects.equals(specialOffer, b.specialOffer) && Objects.equals(freeflag, b.freeflag)
                && Objects.equals(dandiscountflag, b.dandiscountflag) && Objects.equals(buyagainflag, b.buyagainflag)
                && isMarked(backflag) == isMarked(b.backflag) && isMarked(involveid) == isMarked(b.involveid)
                && isMarked(mealmark) == isMarked(b.mealmark) && isMarked(packageitemid) == isMarked(b.packageitemid);
    }

    /**
     * Null and 0 both read as unmarked, and any nonzero value as marked. So involveid 5 and
     * involveid 9 are alike here, and only a line with a mark and one without are told apart.
     */
    private static boolean isMarked(Integer flagOrId) {
        return flagOrId != null && flagOrId != 0;
    }

    @Override
    public int hashCode() {
        // Hashes only name, practice and unit, which equals also compares, so equal lines always
        // hash alike. If any of these three changes while the line sits in a HashSet or a HashMap
        // key, it can no longer be found.
        return Objects.hash(dishesname, practiceid, dnid);
    }

    /**
     * Clears the dish-coupon mark: a line that took part in a dish coupon (specialOffer 2) goes
     * back to specialOffer 0. Other specialOffer values are left as they are.
     */
    public void resetCpqFlag() {
        // Example: specialOffer 2 becomes 0, while 1, 0 or null stay as they are; the null check
        // avoids unboxing a null.
        if (specialOffer != null && specialOffer == 2) {
            specialOffer = 0;
        }
    }
}
