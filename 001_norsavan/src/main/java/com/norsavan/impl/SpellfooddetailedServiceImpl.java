/*
 * Regroups a bill's dish lines so that lines ordered under a spellfood entry follow a header line
 * built for that entry. Both public methods pull out the lines that carry a spellfooddetailedid
 * and load the bill's Spellfooddetailed rows from SpellfooddetailedDao. For each row they build a
 * header whose billdetailedid is the row's id, tie every matching line to it through packageitemid
 * and packagezfflag, and add the lines' price, pricea and memberprice into it. The headers, each
 * followed by its lines, are then placed ahead of the remaining lines. spellfoodBilldetailedlist
 * works on Billdetailedlist and edits the caller's list in place, while spellfoodBilldetailed
 * works on Billdetailed and returns a new list.
 */
package com.norsavan.impl;

import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.SpellfooddetailedDao;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Spellfooddetailed;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.SpellfooddetailedService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Registered as a Spring bean; its only fields are the two injected collaborators, and every list
 * it builds is local to one call.
 */
@Service
public class SpellfooddetailedServiceImpl implements SpellfooddetailedService {
    /**
     * Supplies the bill's spellfood rows through getByBillid and, for a header whose backflag is
     * 1, the linked row through getInvolveid.
     */
    @Autowired
    private SpellfooddetailedDao spellfooddetailedDao;
    /**
     * Used only to look up the localized dnname of Billdetailedlist headers under the key "pot",
     * with the given text as the fallback.
     */
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Returns the same list object it was given: collected spellfood lines are removed, regrouped
     * under headers and inserted at index 0. type matters only in the branch where some line has a
     * non-negative count. There, type 1 also copies freeflag, dandiscountflag and the
     * special-offer fields onto the headers. Returns null when the list is null or billid is
     * empty.
     */
    @Override
    public List<Billdetailedlist> spellfoodBilldetailedlist(List<Billdetailedlist> billdetailedlistList, String billid, int type) {
        if(billdetailedlistList==null||StringUtils.isEmpty(billid)){
            return null;
        }
        // Lines lifted out of the caller's list for grouping. Any that match no header are not put
        // back, so they are missing from the returned list.
        List<Billdetailedlist> spellfoodBilldetailedlists=new ArrayList<>();
        Iterator<Billdetailedlist> iter = billdetailedlistList.iterator();
        // size ends as the number of input lines whose count is not negative, counted over all
        // lines, spellfood or not. With counts -1, -1, -2 it ends at 0 and the first branch below
        // runs; with counts -1, 1, 1 it ends at 2 and the second branch runs.
        int size = billdetailedlistList.size();
        while (iter.hasNext()) {
            Billdetailedlist billdetailedlist = iter.next();
            if(billdetailedlist.getCount() < 0){
                size=size-1;
            }
            // Collects only spellfood lines not already marked as a header (packageflag 1) or as
            // grouped under one (packagezfflag 1). Lines this method has already marked are
            // therefore left where they are if the list passes through again.
            if(!StringUtils.isEmpty(billdetailedlist.getSpellfooddetailedid()) && billdetailedlist.getPackageflag()!=1
                    && billdetailedlist.getPackagezfflag()!=1){
                spellfoodBilldetailedlists.add(billdetailedlist);
                // Removing through the iterator keeps the loop valid while it shrinks the caller's
                // list; calling remove on the list itself would make the next step throw
                // ConcurrentModificationException on the usual fail-fast lists.
                iter.remove();
            }
        }
        // Receives each header directly followed by its matched lines, in the order the rows are
        // visited.
        List<Billdetailedlist> billdetailedlistList1=new ArrayList();
        if(!Utils.isListNull(spellfoodBilldetailedlists)){
            // Every input line has a negative count. In that case only rows that carry an
            // involveid become headers, each with count -1.
            if(size==0){
                List<Spellfooddetailed> spellfooddetailedList =spellfooddetailedDao.getByBillid(billid);
                // Sorting in place by getOrder fixes the order in which the headers appear in the
                // result.
                spellfooddetailedList.sort(Comparator.comparing(Spellfooddetailed::getOrder));
                for (Spellfooddetailed spellfooddetailed:spellfooddetailedList) {
                    if(StringUtils.isEmpty(spellfooddetailed.getInvolveid())){
                        continue;
                    }
                    // The header reuses the row's spellfooddetailedid as its billdetailedid, which
                    // is the key the lines are matched on below. It gets dishesid 0, dnid -9,
                    // packageflag 1, zero extra prices, practice and packing, and a discount of
                    // 100 unless a matched line overrides it.
                    Billdetailedlist billdetailedlist=new Billdetailedlist();
                    billdetailedlist.setBillid(spellfooddetailed .getBillid());
                    billdetailedlist.setBilldetailedid(spellfooddetailed.getSpellfooddetailedid());
                    billdetailedlist.setSpellfooddetailedid(spellfooddetailed.getSpellfooddetailedid());
                    billdetailedlist.setDishesid(0);
                    billdetailedlist.setDishesname(spellfooddetailed.getSpellfoodname());
                    billdetailedlist.setDishesno(spellfooddetailed.getSpellfoodno());
                    billdetailedlist.setCount(-1D);
                    billdetailedlist.setPackageflag(1);
                    billdetailedlist.setDnid(-9);
                    // The localized name is fetched once per header, so each row costs one
                    // dictionary lookup.
                    billdetailedlist.setDnname(languageDicService.getMessageSourceName("pot", "锅"));
                    billdetailedlist.setPackdetailprice(0D);
                    billdetailedlist.setRemark(spellfooddetailed.getRemark()!=null?spellfooddetailed.getRemark():"");
                    billdetailedlist.setIsnoweighing(0);
                    billdetailedlist.setRpjiajiaamount(0D);
                    // Integer.valueOf throws NumberFormatException if involveid is not a decimal
                    // integer, which aborts the whole call after the caller's list has already
                    // been edited.
                    billdetailedlist.setInvolveid(StringUtils.isEmpty(spellfooddetailed.getInvolveid())?0:Integer.valueOf(spellfooddetailed.getInvolveid()));
                    // backbilldetailedid mirrors involveid, which was set to 0 just above when
                    // the entry has none.
                    billdetailedlist.setBackbilldetailedid(billdetailedlist.getInvolveid());
                    billdetailedlist.setPacking(0D);
                    billdetailedlist.setPracticeid(0);
                    billdetailedlist.setDiscount(100D);
                    billdetailedlist.setOrderPractices(new ArrayList<>());
                    billdetailedlist.setToppings(new ArrayList<>());
                    // Totals start at zero for each row, and only the lines matching this row add
                    // to them.
                    double price=0,pricea=0,memberprice=0;
                    List<Billdetailedlist> spellfoodItemAlreadyDishesList=new ArrayList();
                    boolean flag=false;
                    for (Billdetailedlist spellfoodBilldetailedlist:spellfoodBilldetailedlists) {
                        // Every collected line is checked against every row. A line joins this
                        // header when its spellfooddetailedid equals the header's billdetailedid.
                        if(billdetailedlist.getBilldetailedid().equals(spellfoodBilldetailedlist.getSpellfooddetailedid())){
                            // flag marks the first match. The timing, staff, menu, back and table
                            // fields come from that first line only, and its discount and reason
                            // are copied only when its dandiscountflag is 1.
                            if(!flag){
                                billdetailedlist.setSendtime(spellfoodBilldetailedlist.getSendtime());
                                billdetailedlist.setDetailopentime(spellfoodBilldetailedlist.getDetailopentime());
                                billdetailedlist.setDetailstatustime(spellfoodBilldetailedlist.getDetailstatustime());
                                billdetailedlist.setMposrunnerend(spellfoodBilldetailedlist.getMposrunnerend());
                                billdetailedlist.setCallend(spellfoodBilldetailedlist.getCallend());
                                billdetailedlist.setUseepid(spellfoodBilldetailedlist.getUseepid());
                                billdetailedlist.setWaiterepid(spellfoodBilldetailedlist.getWaiterepid());
                                billdetailedlist.setRcid(spellfoodBilldetailedlist.getRcid());
                                billdetailedlist.setMenuid(spellfoodBilldetailedlist.getMenuid());
                                billdetailedlist.setBackflag(spellfoodBilldetailedlist.getBackflag());
                                billdetailedlist.setSourcetableno(spellfoodBilldetailedlist.getSourcetableno());
                                if(spellfoodBilldetailedlist.getDandiscountflag()==1){
                                    billdetailedlist.setDiscount(spellfoodBilldetailedlist.getDiscount());
                                    billdetailedlist.setDandiscountreason(spellfoodBilldetailedlist.getDandiscountreason());
                                }
                                flag=true;
                            }
                            // Each matched line is tied to the header through packageitemid and
                            // marked packagezfflag 1. These edits land on the caller's own
                            // objects.
                            spellfoodBilldetailedlist.setPackageitemid(billdetailedlist.getBilldetailedid());
                            spellfoodBilldetailedlist.setPackagezfflag(1);
                            double count = spellfoodBilldetailedlist.getCount();
                            // For lines with isnoweighing 1, czcount is used as the quantity
                            // instead of count.
                            if(spellfoodBilldetailedlist.getIsnoweighing()==1){
                                count = spellfoodBilldetailedlist.getCzcount();
                            }
                            // Quantities are taken as absolute values, so a line with count -2 and
                            // price 10 contributes ComputeUtil.mul(10, 2) rather than a negative
                            // amount. pricea and memberprice are summed the same way.
                            price= ComputeUtil.add(price,ComputeUtil.mul(spellfoodBilldetailedlist.getPrice(),count<0?-count:count));
                            pricea= ComputeUtil.add(pricea,ComputeUtil.mul(spellfoodBilldetailedlist.getPricea(),count<0?-count:count));
                            memberprice= ComputeUtil.add(memberprice,ComputeUtil.mul(spellfoodBilldetailedlist.getMemberprice(),count<0?-count:count));
                            spellfoodItemAlreadyDishesList.add(spellfoodBilldetailedlist);
                        }
                    }
                    billdetailedlist.setPrice(price);
                    billdetailedlist.setPricea(pricea);
                    billdetailedlist.setMemberprice(memberprice);
                    // A row with no matching line adds nothing, so no empty headers reach the
                    // result.
                    if(flag){
                        billdetailedlistList1.add(billdetailedlist);
                        billdetailedlistList1.addAll(spellfoodItemAlreadyDishesList);
                    }
                }
            }else{
                // At least one line has a non-negative count. In that case only rows without an
                // involveid become headers, in the order getByBillid returns them, each with count
                // 1.
                List<Spellfooddetailed> spellfooddetailedList =spellfooddetailedDao.getByBillid(billid);
                for (Spellfooddetailed spellfooddetailed:spellfooddetailedList) {
                    if(!StringUtils.isEmpty(spellfooddetailed.getInvolveid())){
                        continue;
                    }
                    Billdetailedlist billdetailedlist=new Billdetailedlist();
                    billdetailedlist.setBillid(spellfooddetailed .getBillid());
                    billdetailedlist.setBilldetailedid(spellfooddetailed.getSpellfooddetailedid());
                    billdetailedlist.setSpellfooddetailedid(spellfooddetailed.getSpellfooddetailedid());
                    billdetailedlist.setDishesid(0);
                    billdetailedlist.setDishesname(spellfooddetailed.getSpellfoodname());
                    billdetailedlist.setDishesno(spellfooddetailed.getSpellfoodno());
                    if(StringUtils.isEmpty(spellfooddetailed.getInvolveid())){
                        billdetailedlist.setCount(1D);
                    }else{
                        billdetailedlist.setCount(-1D);
                    }
                    billdetailedlist.setPackageflag(1);
                    billdetailedlist.setDnid(-9);
                    billdetailedlist.setDnname(languageDicService.getMessageSourceName("pot", "锅"));
                    billdetailedlist.setPackdetailprice(0D);
                    billdetailedlist.setRemark(spellfooddetailed.getRemark()!=null?spellfooddetailed.getRemark():"");
                    billdetailedlist.setIsnoweighing(0);
                    billdetailedlist.setRpjiajiaamount(0D);
                    billdetailedlist.setInvolveid(StringUtils.isEmpty(spellfooddetailed.getInvolveid())?0:Integer.valueOf(spellfooddetailed.getInvolveid()));
                    billdetailedlist.setBackbilldetailedid(billdetailedlist.getInvolveid());
                    billdetailedlist.setPacking(0D);
                    billdetailedlist.setPracticeid(0);
                    billdetailedlist.setDiscount(100D);
                    billdetailedlist.setOrderPractices(new ArrayList<>());
                    billdetailedlist.setToppings(new ArrayList<>());
                    double price=0,pricea=0,memberprice=0;
                    List<Billdetailedlist> spellfoodItemAlreadyDishesList=new ArrayList();
                    boolean flag=false;
                    // Keeps the special offer and grade of the last matched line whose offer is
                    // nonzero. They reach the header only when type is 1.
                    int specialoffer=0;
                    String specialgrade="";
                    for (Billdetailedlist spellfoodBilldetailedlist:spellfoodBilldetailedlists) {
                        if(billdetailedlist.getBilldetailedid().equals(spellfoodBilldetailedlist.getSpellfooddetailedid())){
                            if(!flag){
                                billdetailedlist.setSendtime(spellfoodBilldetailedlist.getSendtime());
                                billdetailedlist.setDetailopentime(spellfoodBilldetailedlist.getDetailopentime());
                                billdetailedlist.setDetailstatustime(spellfoodBilldetailedlist.getDetailstatustime());
                                billdetailedlist.setMposrunnerend(spellfoodBilldetailedlist.getMposrunnerend());
                                billdetailedlist.setCallend(spellfoodBilldetailedlist.getCallend());
                                billdetailedlist.setUseepid(spellfoodBilldetailedlist.getUseepid());
                                billdetailedlist.setWaiterepid(spellfoodBilldetailedlist.getWaiterepid());
                                billdetailedlist.setRcid(spellfoodBilldetailedlist.getRcid());
                                billdetailedlist.setMenuid(spellfoodBilldetailedlist.getMenuid());
                                billdetailedlist.setBackflag(spellfoodBilldetailedlist.getBackflag());
                                billdetailedlist.setSourcetableno(spellfoodBilldetailedlist.getSourcetableno());
                                if(spellfoodBilldetailedlist.getDandiscountflag()==1){
                                    billdetailedlist.setDiscount(spellfoodBilldetailedlist.getDiscount());
                                    billdetailedlist.setDandiscountreason(spellfoodBilldetailedlist.getDandiscountreason());
                                }
                                // With type 1 the header also carries the first line's freeflag
                                // and dandiscountflag.
                                if(type==1){
                                    billdetailedlist.setFreeflag(spellfoodBilldetailedlist.getFreeflag());
                                    billdetailedlist.setDandiscountflag(spellfoodBilldetailedlist.getDandiscountflag());
                                }
                                flag=true;
                            }
                            if(spellfoodBilldetailedlist.getSpecialOffer() !=0 ){
                                specialoffer=spellfoodBilldetailedlist.getSpecialOffer();
                                specialgrade=spellfoodBilldetailedlist.getSpecialGrade();
                            }
                            spellfoodBilldetailedlist.setPackageitemid(billdetailedlist.getBilldetailedid());
                            spellfoodBilldetailedlist.setPackagezfflag(1);
                            double count = spellfoodBilldetailedlist.getCount();
                            if(spellfoodBilldetailedlist.getIsnoweighing()==1){
                                count = spellfoodBilldetailedlist.getCzcount();
                            }
                            price= ComputeUtil.add(price,ComputeUtil.mul(spellfoodBilldetailedlist.getPrice(),count<0?-count:count));
                            pricea= ComputeUtil.add(pricea,ComputeUtil.mul(spellfoodBilldetailedlist.getPricea(),count<0?-count:count));
                            memberprice= ComputeUtil.add(memberprice,ComputeUtil.mul(spellfoodBilldetailedlist.getMemberprice(),count<0?-count:count));
                            spellfoodItemAlreadyDishesList.add(spellfoodBilldetailedlist);
                        }
                    }
                    // With any other type the header's special-offer fields are left as the new
                    // object has them.
                    if(type==1){
                        billdetailedlist.setSpecialOffer(specialoffer);
                        billdetailedlist.setSpecialGrade(specialgrade);
                    }
                    billdetailedlist.setPrice(price);
                    billdetailedlist.setPricea(pricea);
                    billdetailedlist.setMemberprice(memberprice);
                    if(flag){
                        billdetailedlistList1.add(billdetailedlist);
                        billdetailedlistList1.addAll(spellfoodItemAlreadyDishesList);
                        // backflag was copied from the first matched line. When it is 1,
                        // getInvolveid supplies the row linked to this header, and a second header
                        // with count -1 is built for it from the same collected lines.
                        if(billdetailedlist.getBackflag()==1){
                            // The linked row becomes a header whether or not it has an involveid,
                            // unlike the rows filtered at the top of this loop.
                            Spellfooddetailed spellfooddetailed1 =spellfooddetailedDao.getInvolveid(billdetailedlist.getSpellfooddetailedid());
                            Billdetailedlist billdetailedlist1=new Billdetailedlist();
                            billdetailedlist1.setBillid(spellfooddetailed1 .getBillid());
                            billdetailedlist1.setBilldetailedid(spellfooddetailed1.getSpellfooddetailedid());
                            billdetailedlist1.setSpellfooddetailedid(spellfooddetailed1.getSpellfooddetailedid());
                            billdetailedlist1.setDishesid(0);
                            billdetailedlist1.setDishesname(spellfooddetailed1.getSpellfoodname());
                            billdetailedlist1.setDishesno(spellfooddetailed1.getSpellfoodno());
                            billdetailedlist1.setCount(-1D);
                            billdetailedlist1.setPackageflag(1);
                            billdetailedlist1.setDnid(-9);
                            billdetailedlist1.setDnname(languageDicService.getMessageSourceName("pot", "锅"));
                            billdetailedlist1.setPackdetailprice(0D);
                            billdetailedlist1.setRemark(spellfooddetailed1.getRemark()!=null?spellfooddetailed1.getRemark():"");
                            billdetailedlist1.setIsnoweighing(0);
                            billdetailedlist1.setRpjiajiaamount(0D);
                            billdetailedlist1.setInvolveid(StringUtils.isEmpty(spellfooddetailed1.getInvolveid())?0:Integer.valueOf(spellfooddetailed1.getInvolveid()));
                            billdetailedlist1.setBackbilldetailedid(billdetailedlist1.getInvolveid());
                            billdetailedlist1.setPacking(0D);
                            billdetailedlist1.setPracticeid(0);
                            billdetailedlist1.setDiscount(100D);
                            billdetailedlist1.setOrderPractices(new ArrayList<>());
                            billdetailedlist1.setToppings(new ArrayList<>());
                            // The totals are reset so that the second header sums only the lines
                            // tied to the linked row's id.
                            price=0;pricea=0;
                            memberprice=0;
                            List<Billdetailedlist> spellfoodItemAlreadyDishesList1=new ArrayList();
                            boolean flag1=false;
                            int specialoffer1=0;
                            String specialgrade1="";
                            for (Billdetailedlist spellfoodBilldetailedlist1:spellfoodBilldetailedlists) {
                                if(billdetailedlist1.getBilldetailedid().equals(spellfoodBilldetailedlist1.getSpellfooddetailedid())){
                                    // Unlike the first header, this one takes discount, reason,
                                    // freeflag and dandiscountflag from its first line whatever
                                    // type and dandiscountflag are.
                                    if(!flag1){
                                        billdetailedlist1.setSendtime(spellfoodBilldetailedlist1.getSendtime());
                                        billdetailedlist1.setDetailopentime(spellfoodBilldetailedlist1.getDetailopentime());
                                        billdetailedlist1.setDetailstatustime(spellfoodBilldetailedlist1.getDetailstatustime());
                                        billdetailedlist1.setMposrunnerend(spellfoodBilldetailedlist1.getMposrunnerend());
                                        billdetailedlist1.setCallend(spellfoodBilldetailedlist1.getCallend());
                                        billdetailedlist1.setUseepid(spellfoodBilldetailedlist1.getUseepid());
                                        billdetailedlist1.setWaiterepid(spellfoodBilldetailedlist1.getWaiterepid());
                                        billdetailedlist1.setRcid(spellfoodBilldetailedlist1.getRcid());
                                        billdetailedlist1.setMenuid(spellfoodBilldetailedlist1.getMenuid());
                                        billdetailedlist1.setBackflag(spellfoodBilldetailedlist1.getBackflag());
                                        billdetailedlist1.setSourcetableno(spellfoodBilldetailedlist1.getSourcetableno());
                                        billdetailedlist1.setDiscount(spellfoodBilldetailedlist1.getDiscount());
                                        billdetailedlist1.setDandiscountreason(spellfoodBilldetailedlist1.getDandiscountreason());
                                        billdetailedlist1.setFreeflag(spellfoodBilldetailedlist1.getFreeflag());
                                        billdetailedlist1.setDandiscountflag(spellfoodBilldetailedlist1.getDandiscountflag());
                                        flag1=true;
                                    }
                                    if(spellfoodBilldetailedlist1.getSpecialOffer() !=0 ){
                                        specialoffer1=spellfoodBilldetailedlist1.getSpecialOffer();
                                        specialgrade1=spellfoodBilldetailedlist1.getSpecialGrade();
                                    }
                                    spellfoodBilldetailedlist1.setPackageitemid(billdetailedlist1.getBilldetailedid());
                                    spellfoodBilldetailedlist1.setPackagezfflag(1);
                                    double count = spellfoodBilldetailedlist1.getCount();
                                    if(spellfoodBilldetailedlist1.getIsnoweighing()==1){
                                        count = spellfoodBilldetailedlist1.getCzcount();
                                    }
                                    // Uses the same absolute-quantity rule, with czcount for
                                    // weighed lines.
                                    price= ComputeUtil.add(price,ComputeUtil.mul(spellfoodBilldetailedlist1.getPrice(),count<0?-count:count));
                                    pricea= ComputeUtil.add(pricea,ComputeUtil.mul(spellfoodBilldetailedlist1.getPricea(),count<0?-count:count));
                                    memberprice= ComputeUtil.add(memberprice,ComputeUtil.mul(spellfoodBilldetailedlist1.getMemberprice(),count<0?-count:count));
                                    spellfoodItemAlreadyDishesList1.add(spellfoodBilldetailedlist1);
                                }
                            }
                            if(type==1){
                                billdetailedlist1.setSpecialOffer(specialoffer1);
                                billdetailedlist1.setSpecialGrade(specialgrade1);
                            }
                            billdetailedlist1.setPrice(price);
                            billdetailedlist1.setPricea(pricea);
                            billdetailedlist1.setMemberprice(memberprice);
                            // The second header and its lines follow directly after the first
                            // header's group.
                            if(flag1){
                                billdetailedlistList1.add(billdetailedlist1);
                                billdetailedlistList1.addAll(spellfoodItemAlreadyDishesList1);
                            }
                        }
                    }
                }
            }
            // When Utils.isListNull reports nothing grouped, the empty result is appended.
            // Otherwise the groups go to index 0, ahead of the lines left in the caller's list,
            // keeping their own order.
            if(Utils.isListNull(billdetailedlistList1)){
                billdetailedlistList.addAll(billdetailedlistList1);
            }else{
                billdetailedlistList.addAll(0, billdetailedlistList1);
            }
        }
        // The caller's list object itself is returned. It no longer holds any collected line that
        // matched no header.
        return billdetailedlistList;
    }

    /**
     * Applies the same grouping to Billdetailed lines, but without the count-based branch or type.
     * Every line with a spellfooddetailedid is collected, whatever its packageflag or
     * packagezfflag, and the caller's list keeps its contents. Returns null when the list is null
     * or billid is empty.
     */
    @Override
    public List<Billdetailed> spellfoodBilldetailed(List<Billdetailed> billdetailedList, String billid) {
        if(billdetailedList==null||StringUtils.isEmpty(billid)){
            return null;
        }
        List<Billdetailed> spellfoodBilldetailedlists=new ArrayList<>();
        List<Billdetailed> billdetaileds=new ArrayList<>();
        // Splits the lines by whether spellfooddetailedid is empty; the caller's list is only read
        // here.
        for (Billdetailed billdetailed:billdetailedList) {
            if(!StringUtils.isEmpty(billdetailed.getSpellfooddetailedid())){
                spellfoodBilldetailedlists.add(billdetailed);
            }else{
                billdetaileds.add(billdetailed);
            }
        }
        // The groups are built here and then placed into billdetaileds.
        List<Billdetailed> billdetailedList1=new ArrayList();
        if(!Utils.isListNull(spellfoodBilldetailedlists)){
            List<Spellfooddetailed> spellfooddetailedList =spellfooddetailedDao.getByBillid(billid);
            // Only rows without an involveid start a group, in the order getByBillid returns them.
            for (Spellfooddetailed spellfooddetailed:spellfooddetailedList) {
                if(!StringUtils.isEmpty(spellfooddetailed.getInvolveid())){
                    continue;
                }
                // Unlike in the Billdetailedlist version, the header gets no dnname and no
                // backbilldetailedid, and involveid stays a string that is empty when the row has
                // none.
                Billdetailed billdetailed=new Billdetailed();
                billdetailed.setBillid(spellfooddetailed .getBillid());
                billdetailed.setBilldetailedid(spellfooddetailed.getSpellfooddetailedid());
                billdetailed.setSpellfooddetailedid(spellfooddetailed.getSpellfooddetailedid());
                billdetailed.setDishesid(0);
                billdetailed.setDishesname(spellfooddetailed.getSpellfoodname());
                billdetailed.setDishesno(spellfooddetailed.getSpellfoodno());
                if(StringUtils.isEmpty(spellfooddetailed.getInvolveid())){
                    billdetailed.setCount(1D);
                }else{
                    billdetailed.setCount(-1D);
                }
                billdetailed.setPackageflag(1);
                billdetailed.setDnid(-9);
                billdetailed.setPackdetailprice(0D);
                billdetailed.setRemark(spellfooddetailed.getRemark()!=null?spellfooddetailed.getRemark():"");
                billdetailed.setIsnoweighing(0);
                billdetailed.setRpjiajiaamount(0D);
                billdetailed.setInvolveid(spellfooddetailed.getInvolveid() ==null?"":spellfooddetailed.getInvolveid());
                billdetailed.setPacking(0D);
                billdetailed.setPracticeid(0);
                billdetailed.setDiscount(100D);
                billdetailed.setToppings(new ArrayList<>());
                double price=0,pricea=0,memberprice=0;
                List<Billdetailed> spellfoodItemAlreadyDishesList=new ArrayList();
                boolean flag=false;
                int specialoffer=0;
                String specialgrade="";
                for (Billdetailed spellfoodBilldetailed:spellfoodBilldetailedlists) {
                    if(billdetailed.getBilldetailedid().equals(spellfoodBilldetailed.getSpellfooddetailedid())){
                        // Freeflag, dandiscountflag, discount and its reason are always copied
                        // from the first matched line here, with no type or flag check.
                        if(!flag){
                            billdetailed.setSendtime(spellfoodBilldetailed.getSendtime());
                            billdetailed.setDetailopentime(spellfoodBilldetailed.getDetailopentime());
                            billdetailed.setDetailstatustime(spellfoodBilldetailed.getDetailstatustime());
                            billdetailed.setMposrunnerend(spellfoodBilldetailed.getMposrunnerend());
                            billdetailed.setCallend(spellfoodBilldetailed.getCallend());
                            billdetailed.setUseepid(spellfoodBilldetailed.getUseepid());
                            billdetailed.setWaiterepid(spellfoodBilldetailed.getWaiterepid());
                            billdetailed.setRcid(spellfoodBilldetailed.getRcid());
                            billdetailed.setMenuid(spellfoodBilldetailed.getMenuid());
                            billdetailed.setBackflag(spellfoodBilldetailed.getBackflag());
                            billdetailed.setSourcetableno(spellfoodBilldetailed.getSourcetableno());
                            billdetailed.setFreeflag(spellfoodBilldetailed.getFreeflag());
                            billdetailed.setDandiscountflag(spellfoodBilldetailed.getDandiscountflag());
                            billdetailed.setDiscount(spellfoodBilldetailed.getDiscount());
                            billdetailed.setDandiscountreason(spellfoodBilldetailed.getDandiscountreason());
                            flag=true;
                        }
                        // The last matched line with a nonzero special offer decides the header's
                        // offer and grade.
                        if(spellfoodBilldetailed.getSpecialOffer() !=0 ){
                            specialoffer=spellfoodBilldetailed.getSpecialOffer();
                            specialgrade=spellfoodBilldetailed.getSpecialGrade();
                        }
                        spellfoodBilldetailed.setPackageitemid(billdetailed.getBilldetailedid());
                        spellfoodBilldetailed.setPackagezfflag(1);
                        double count = spellfoodBilldetailed.getCount();
                        if(spellfoodBilldetailed.getIsnoweighing()==1){
                            count = spellfoodBilldetailed.getCzcount();
                        }
                        // A weighed line with isnoweighing 1, czcount 0.5 and price 40 contributes
                        // ComputeUtil.mul(40, 0.5); a line with count -3 contributes with a
                        // quantity of 3.
                        price= ComputeUtil.add(price,ComputeUtil.mul(spellfoodBilldetailed.getPrice(),count<0?-count:count));
                        pricea= ComputeUtil.add(pricea,ComputeUtil.mul(spellfoodBilldetailed.getPricea(),count<0?-count:count));
                        memberprice= ComputeUtil.add(memberprice,ComputeUtil.mul(spellfoodBilldetailed.getMemberprice(),count<0?-count:count));
                        spellfoodItemAlreadyDishesList.add(spellfoodBilldetailed);
                    }
                }
                // The special-offer fields are set on every header here, 0 and empty when no
                // matched line had an offer.
                billdetailed.setSpecialOffer(specialoffer);
                billdetailed.setSpecialGrade(specialgrade);
                billdetailed.setPrice(price);
                billdetailed.setPricea(pricea);
                billdetailed.setMemberprice(memberprice);
                // Only headers with at least one matched line are kept, each followed by its
                // lines.
                if(flag){
                    billdetailedList1.add(billdetailed);
                    billdetailedList1.addAll(spellfoodItemAlreadyDishesList);
                    // A back-flagged group gets a second header for the row getInvolveid returns.
                    // Its count is 1 when that row has no involveid and -1 otherwise.
                    if(billdetailed.getBackflag()==1){
                        Spellfooddetailed spellfooddetailed1 =spellfooddetailedDao.getInvolveid(billdetailed.getSpellfooddetailedid());
                        Billdetailed billdetailed1=new Billdetailed();
                        billdetailed1.setBillid(spellfooddetailed1 .getBillid());
                        billdetailed1.setBilldetailedid(spellfooddetailed1.getSpellfooddetailedid());
                        billdetailed1.setSpellfooddetailedid(spellfooddetailed1.getSpellfooddetailedid());
                        billdetailed1.setDishesid(0);
                        billdetailed1.setDishesname(spellfooddetailed1.getSpellfoodname());
                        billdetailed1.setDishesno(spellfooddetailed1.getSpellfoodno());
                        if(StringUtils.isEmpty(spellfooddetailed1.getInvolveid())){
                            billdetailed1.setCount(1D);
                        }else{
                            billdetailed1.setCount(-1D);
                        }
                        billdetailed1.setPackageflag(1);
                        billdetailed1.setDnid(-9);
                        billdetailed1.setPackdetailprice(0D);
                        billdetailed1.setRemark(spellfooddetailed1.getRemark()!=null?spellfooddetailed1.getRemark():"");
                        billdetailed1.setIsnoweighing(0);
                        billdetailed1.setRpjiajiaamount(0D);
                        billdetailed1.setInvolveid(spellfooddetailed1.getInvolveid() ==null?"":spellfooddetailed1.getInvolveid());
                        billdetailed1.setPacking(0D);
                        billdetailed1.setPracticeid(0);
                        billdetailed1.setDiscount(100D);
                        billdetailed1.setToppings(new ArrayList<>());
                        // The totals are reset so that the second header sums only the lines tied
                        // to the linked row's id.
                        price=0;pricea=0;
                        memberprice=0;
                        List<Billdetailed> spellfoodItemAlreadyDishesList1=new ArrayList();
                        boolean flag1=false;
                        int specialoffer1=0;
                        String specialgrade1="";
                        for (Billdetailed spellfoodBilldetailed1:spellfoodBilldetailedlists) {
                            if(billdetailed1.getBilldetailedid().equals(spellfoodBilldetailed1.getSpellfooddetailedid())){
                                // As for the first header, the first matching line fills the
                                // timing, staff, back and discount fields.
                                if(!flag1){
                                    billdetailed1.setSendtime(spellfoodBilldetailed1.getSendtime());
                                    billdetailed1.setDetailopentime(spellfoodBilldetailed1.getDetailopentime());
                                    billdetailed1.setDetailstatustime(spellfoodBilldetailed1.getDetailstatustime());
                                    billdetailed1.setMposrunnerend(spellfoodBilldetailed1.getMposrunnerend());
                                    billdetailed1.setCallend(spellfoodBilldetailed1.getCallend());
                                    billdetailed1.setUseepid(spellfoodBilldetailed1.getUseepid());
                                    billdetailed1.setWaiterepid(spellfoodBilldetailed1.getWaiterepid());
                                    billdetailed1.setRcid(spellfoodBilldetailed1.getRcid());
                                    billdetailed1.setMenuid(spellfoodBilldetailed1.getMenuid());
                                    billdetailed1.setBackflag(spellfoodBilldetailed1.getBackflag());
                                    billdetailed1.setSourcetableno(spellfoodBilldetailed1.getSourcetableno());
                                    billdetailed1.setFreeflag(spellfoodBilldetailed1.getFreeflag());
                                    billdetailed1.setDandiscountflag(spellfoodBilldetailed1.getDandiscountflag());
                                    billdetailed1.setDiscount(spellfoodBilldetailed1.getDiscount());
                                    billdetailed1.setDandiscountreason(spellfoodBilldetailed1.getDandiscountreason());
                                    flag1=true;
                                }
                                if(spellfoodBilldetailed1.getSpecialOffer() !=0 ){
                                    specialoffer1=spellfoodBilldetailed1.getSpecialOffer();
                                    specialgrade1=spellfoodBilldetailed1.getSpecialGrade();
                                }
                                spellfoodBilldetailed1.setPackageitemid(billdetailed1.getBilldetailedid());
                                spellfoodBilldetailed1.setPackagezfflag(1);
                                double count = spellfoodBilldetailed1.getCount();
                                if(spellfoodBilldetailed1.getIsnoweighing()==1){
                                    count = spellfoodBilldetailed1.getCzcount();
                                }
                                price= ComputeUtil.add(price,ComputeUtil.mul(spellfoodBilldetailed1.getPrice(),count<0?-count:count));
                                pricea= ComputeUtil.add(pricea,ComputeUtil.mul(spellfoodBilldetailed1.getPricea(),count<0?-count:count));
                                memberprice= ComputeUtil.add(memberprice,ComputeUtil.mul(spellfoodBilldetailed1.getMemberprice(),count<0?-count:count));
                                spellfoodItemAlreadyDishesList1.add(spellfoodBilldetailed1);
                            }
                        }
                        // The second header always takes its special-offer fields, 0 and empty if
                        // none of its lines had an offer.
                        billdetailed1.setSpecialOffer(specialoffer1);
                        billdetailed1.setSpecialGrade(specialgrade1);
                        billdetailed1.setPrice(price);
                        billdetailed1.setPricea(pricea);
                        billdetailed1.setMemberprice(memberprice);
                        if(flag1){
                            billdetailedList1.add(billdetailed1);
                            billdetailedList1.addAll(spellfoodItemAlreadyDishesList1);
                        }
                    }
                }
            }
            // The groups go to index 0, ahead of the non-spellfood lines. When Utils.isListNull
            // reports that list empty, they are appended instead, which gives the same order.
            if(Utils.isListNull(billdetaileds)){
                billdetaileds.addAll(billdetailedList1);
            }else{
                billdetaileds.addAll(0, billdetailedList1);
            }
        }
        // Returns the new list of non-spellfood lines with the groups in front. Collected lines
        // that matched no header are not in it. When no line had a spellfooddetailedid, it holds
        // only the non-spellfood lines.
        return billdetaileds;
    }
}
