package com.norsavan.impl;

import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Specialdishes;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedtmpService;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Splits bill rows so that free items and special-price dishes become separate rows. When type is
 * 1 each change is also written through the DAOs; otherwise only the in-memory rows change.
 */
@Service
public class BillPriceServiceImpl implements BillPriceService {
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;


    @Autowired
    private BilldetailedtmpService billdetailedtmpService;




    /**
     * 用于对会员赠送的菜品或者赠送后修改数量的分拆
     * @param detail_items
     * @param free_items
     * @param type
     */
    private void splitMemberFreeItems(List<Billdetailedlist> detail_items, List<Billdetailedlist> free_items,int type){

        //处理菜品包的问题
        if(free_items.stream().filter(i->i.getPackageflag() == 1).count() > 0) {
            // Ids of free package rows. Their child rows, whose packageitemid points at a package,
            // are pulled into the free set too, so a package is always split together with its
            // contents.
            List<Integer> packgeIds = free_items.stream().filter(i -> i.getPackageflag() == 1).map(o -> {
                return o.getBilldetailedid();
            }).collect(Collectors.toList());
            free_items.addAll(detail_items.stream().filter(i -> packgeIds.contains(i.getPackageitemid())).collect(Collectors.toList()));
        }

        //将所有的赠送项目拿出来，便于后面处理
        detail_items.removeAll(free_items);
        List<Billdetailedlist> frees = new ArrayList<>();
        // Only top-level rows are walked; package children are handled through their parent.
        free_items.stream().filter(z->z.getPackageitemid() == 0).forEach(o->{
            // A row is split only if it is not weighed and its count is above 1. It must also be
            // one of these: not a package, a package whose packagezfflag is not 2, or a package
            // with no child rows. Every other row stays as one row.
            if(o.getCount()>1 && o.getIsnoweighing() == 0 && (o.getPackageflag()==0 ||
                    free_items.stream().filter(z->z.getPackageitemid() == o.getBilldetailedid() && o.getPackagezfflag()==2).count()==0)){
                double count =  o.getCount();
                int billdetailedid = o.getBilldetailedid();
                // Gives one row per whole unit plus one for a fractional remainder: a count of 2.5
                // gives rows of 1, 1 and 0.5.
                for (int i = 0;i<count;i++){
                    if(i==0){
                        // The first unit reuses the existing row, so its id and stored record stay
                        // and only its count drops to 1.
                        o.setCount(1);
                        if(type == 1){
                            billdetailedlistDao.update(o);
                        }
                        frees.add(o);

                        if(o.getPackageflag() == 1){
                            List<Billdetailedlist> pack_items = free_items.stream().filter(pack_item->pack_item.getPackageitemid() == billdetailedid).collect(Collectors.toList());
                            pack_items.forEach(pack_item->{
                                Billdetailedlist detail_packitem = new Billdetailedlist();
                                BeanUtils.copyProperties(pack_item, detail_packitem);
                                // Child counts are scaled to one unit's share of the package. o's
                                // count is already 1 here, so a child of 4 in a package of 2
                                // becomes 2.
                                detail_packitem.setCount(ComputeUtil.div(ComputeUtil.mul(o.getCount(),detail_packitem.getCount()),count));
                                if(type == 1){
                                    billdetailedlistDao.update(detail_packitem);
                                }
                                frees.add(detail_packitem);
                            });
                        }

                    }else{
                        Billdetailedlist billdetailedlist = new Billdetailedlist();
                        BeanUtils.copyProperties(o,billdetailedlist);
                        // Later units are copies with a new id; when count is fractional, the last
                        // copy holds the remainder.
                        billdetailedlist.setCount(ComputeUtil.sub(count,i)>=1?1:ComputeUtil.sub(count,i));
                        billdetailedlist.setBilldetailedid(getMaxBilldetailedid());
                        if(type == 1){
                            billdetailedlistDao.insert(billdetailedlist);
                            if (billdetailedlist.getChangnameflag() == 1) {
                                // For rows with changnameflag 1, insertToDishTmp receives the
                                // source row id and the new row id.
                                billdetailedtmpService.insertToDishTmp(billdetailedid,billdetailedlist.getBilldetailedid());
                            }
                        }
                        frees.add(billdetailedlist);

                        if(billdetailedlist.getPackageflag() == 1){
                            List<Billdetailedlist> pack_items = free_items.stream().filter(pack_item->pack_item.getPackageitemid() == billdetailedid).collect(Collectors.toList());
                            pack_items.forEach(pack_item->{
                                Billdetailedlist detail_packitem = new Billdetailedlist();
                                BeanUtils.copyProperties(pack_item, detail_packitem);
                                detail_packitem.setCount(ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getCount(),detail_packitem.getCount()),count));
                                // The child copy is re-pointed at the new parent row and gets its
                                // own id.
                                detail_packitem.setPackageitemid(billdetailedlist.getBilldetailedid());
                                detail_packitem.setBilldetailedid(getMaxBilldetailedid());
                                if(type == 1){
                                    billdetailedlistDao.insert(detail_packitem);
                                }
                                frees.add(detail_packitem);
                            });
                        }

                    }
                }

            }else{
                // Rows that are not split keep their children unchanged.
                frees.add(o);
                if(o.getPackageflag() == 1){
                    frees.addAll(free_items.stream().filter(pack_item->pack_item.getPackageitemid() == o.getBilldetailedid()).collect(Collectors.toList()));
                }
            }
        });
        free_items.clear();
        free_items.addAll(frees);

        // detail_items gets every free row back, children included, while free_items is cut down
        // to top-level rows only.
        detail_items.addAll(free_items);
        free_items.removeAll(free_items.stream().filter(i->i.getPackageitemid() != 0).collect(Collectors.toList()));
    }




    /**
     * 用于会员特价菜的分拆
     * @param billdetailedMembers
     * @param specialdishess
     * @param memberGrade
     * @param type  0：正常 1：保存到数据库
     * @return
     */

    List<BilldetailedMember> billdetailedMemberSpecialSplit(List<BilldetailedMember> billdetailedMembers, List<Specialdishes> specialdishess, String memberGrade, int type) {
        // Work is done on copies, and the returned list holds them plus any new special rows. Sold
        // counts and candidates are read from the input list, so a split made for one
        // specialdishes entry does not change the next entry's filters.
        List<BilldetailedMember> billdetailedMemberList = new ArrayList<>();

        //逐条复制，避免修改原对象
        for (BilldetailedMember billdetailedMember : billdetailedMembers) {
            BilldetailedMember billdetailedMember_old = new BilldetailedMember();
            BeanUtils.copyProperties(billdetailedMember, billdetailedMember_old);
            billdetailedMemberList.add(billdetailedMember_old);
        }

        //按顺序筛掉不符合的条件数据集
        if(specialdishess==null||specialdishess.size()==0){
            // With no special dishes the result is null, not the copied list.
            return null;
        }


        for (Specialdishes specialdishes : specialdishess) {

            int limitNum = specialdishes.getLimitnum();
            // A limit of 99 skips the sold-count deduction and the partial split below. The
            // remaining count then starts at 99 and only drops as rows convert.
            if(specialdishes.getLimitnum()!=99){
                //计算当前菜品已经卖出的份数
                int special_existNum = billdetailedMembers.stream().filter(i
                        ->i.getSpecialoffer()==1
                        &&i.getMembertype() == specialdishes.getCrowdid()
                        && i.getMealmarkid() == specialdishes.getDishesid()
                ).mapToInt(o->{
                    return o.getMembernum();
                }).sum();
                // For example, a limit of 5 with 2 portions already special for this crowd and
                // dish leaves 3.
                limitNum = specialdishes.getLimitnum()-special_existNum;
                if(limitNum==0){
                    continue;
                }
            }
            List<BilldetailedMember> billdetail_specials = new ArrayList<>();

            // Candidates must have the same crowd and dish, not be special yet, and have
            // dandiscountflag, freeflag and payflag at 0 and membernum above 0.
            billdetail_specials.addAll(billdetailedMembers.stream().filter(i
                    -> i.getMembertype() == specialdishes.getCrowdid()
                    &&i.getMealmarkid() == specialdishes.getDishesid()
                    &&i.getSpecialoffer()==0
                    &&i.getDandiscountflag()==0
                    &&i.getFreeflag()==0
                    &&i.getPayflag()==0
                    &&i.getMembernum()>0
            ).collect(Collectors.toList()));
            if(billdetail_specials==null||billdetail_specials.size()==0){
                continue;
            }

            //按原本就从大到小的顺序进行排序，从大到小，后面拆分较少的部分
            billdetail_specials.sort(Comparator.comparing(BilldetailedMember::getMembernum).reversed());
            for (BilldetailedMember billdetail_special : billdetail_specials) {
                // Candidates come from the input, but changes go to the copy with the same uuid;
                // get(0) throws if no copy matches.
                BilldetailedMember billdetailedMemberOrginal = billdetailedMemberList.stream().filter(i->i.getUuid() == billdetail_special.getUuid()).collect(Collectors.toList()).get(0);

                //超出剩余限量时，只拆出限量部分作为特价
                if(specialdishes.getLimitnum()!=99&&billdetail_special.getMembernum() > limitNum){
                    //创建一条特价菜记录

                    BilldetailedMember billdetailedMember = new BilldetailedMember();

                    BeanUtils.copyProperties(billdetailedMemberOrginal,billdetailedMember);
                    billdetailedMemberOrginal.setMembernum(billdetailedMemberOrginal.getMembernum()-limitNum);

                    billdetailedMember.setUuid(UUID.randomUUID().toString());

                    billdetailedMember.setMembernum(limitNum);
                    billdetailedMember.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedMember.setSpecialoffer(1);
                    billdetailedMember.setMemberspecialoffer(1);
                    billdetailedMemberList.add(billdetailedMember);
                    if(type==1){
                        billdetailedMemberDao.update(billdetailedMemberOrginal);
                        billdetailedMemberDao.insert(billdetailedMember);
                    }



                    break;
                }

                //相等且剩余的需要修改为特价
                if(billdetail_special.getMembernum() == billdetailedMemberOrginal.getMembernum()){
                    billdetailedMemberOrginal.setSpecialoffer(1);
                    billdetailedMemberOrginal.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedMemberOrginal.setMemberspecialoffer(1);
                    billdetailedMemberOrginal.setDiscount(100.0);
                    billdetailedMemberOrginal.setFullcutflag(0);
                    if(type==1){
                        billdetailedMemberDao.update(billdetailedMemberOrginal);
                    }
                    // For example, with 6 left and rows of 4 and 2, both convert whole and the
                    // limit reaches 0.
                    limitNum = limitNum - billdetailedMemberOrginal.getMembernum();
                }else{
                    // Here the copy was already reduced for an earlier specialdishes entry. The
                    // input row's amount moves to a new special row with a fresh uuid and is
                    // subtracted from the copy.
                    BilldetailedMember billdetailedMember = new BilldetailedMember();
                    BeanUtils.copyProperties(billdetail_special,billdetailedMember);
                    billdetailedMember.setUuid(UUID.randomUUID().toString());

                    billdetailedMember.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedMember.setSpecialoffer(1);
                    billdetailedMember.setDiscount(100.0);
                    billdetailedMember.setFullcutflag(0);
                    billdetailedMember.setMemberspecialoffer(1);
                    billdetailedMemberList.add(billdetailedMember);
                    billdetailedMemberOrginal.setMembernum(billdetailedMemberOrginal.getMembernum() - billdetail_special.getMembernum());

                    if(type==1){
                        billdetailedMemberDao.insert(billdetailedMember);
                        billdetailedMemberDao.update(billdetailedMemberOrginal);
                    }
                    limitNum = limitNum - billdetailedMember.getMembernum();

                }
                if(limitNum == 0){
                    break;
                }
            }

        }

        return billdetailedMemberList;
    }



    /**
     * 用于餐饮特价菜的分拆，需要单独处理菜品包
     * @param billdetailedlists
     * @param specialdishess
     * @param memberGrade   特价类别
     * @param type  0：正常 1：保存到数据库
     * @return
     */

    List<Billdetailedlist> billdetailedlistsspecialDishesSplit(List<Billdetailedlist> billdetailedlists, List<Specialdishes> specialdishess, String memberGrade, int type) {
        List<Billdetailedlist> billdetailedlistList = new ArrayList<>();

        //逐条复制，避免修改原对象
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            Billdetailedlist billdetailedlist_old = new Billdetailedlist();
            BeanUtils.copyProperties(billdetailedlist, billdetailedlist_old);
            billdetailedlistList.add(billdetailedlist_old);
        }

        // Copies were taken from the list as passed in. Sold counts and candidates use the result
        // of getDishesAfterBack and are matched back to the copies by billdetailedid.
        billdetailedlists = getDishesAfterBack(billdetailedlists);

        //按顺序筛掉不符合的条件数据集
        if(specialdishess==null||specialdishess.size()==0){
            return null;
        }


        for (Specialdishes specialdishes : specialdishess) {

            int limitNum = specialdishes.getLimitnum();
            if(specialdishes.getLimitnum()!=99){
                //计算当前菜品已经卖出的份数
                int special_existNum = billdetailedlists.stream().filter(i
                        ->i.getSpecialOffer()==1
                        &&i.getDishesid().intValue() == specialdishes.getDishesid()
                        && i.getDnid() == specialdishes.getDnid()
                ).mapToInt(o->{
                    // Counts are doubles and each is truncated, so 2.5 counts as 2 portions sold.
                    return (int) o.getCount();
                }).sum();
                limitNum = specialdishes.getLimitnum()-special_existNum;
                if(limitNum==0){
                    continue;
                }
            }
            List<Billdetailedlist> billdetail_specials = new ArrayList<>();

            // Candidates need the same dish and dnid and no special offer yet. They also need
            // dandiscountflag, byFreeFlag, mealmark and freeflag at 0, count above 0, buyagainflag
            // 0 or 3, and packageitemid 0. Package contents therefore never become special.
            billdetail_specials.addAll(billdetailedlists.stream().filter(i
                    -> i.getDishesid().intValue() == specialdishes.getDishesid()
                    &&i.getDnid() == specialdishes.getDnid()
                    &&i.getSpecialOffer()==0
                    &&i.getDandiscountflag()==0
                    &&i.getByFreeFlag()==0
                    &&i.getMealmark()==0
                    &&i.getFreeflag()==0
                    &&i.getCount()>0
                    &&(i.getBuyagainflag() == 0||i.getBuyagainflag() == 3)
                    &&i.getPackageitemid()==0

            ).collect(Collectors.toList()));
            if(billdetail_specials==null||billdetail_specials.size()==0){
                continue;
            }

            //按原本就从大到小的顺序进行排序，从大到小，后面拆分较少的部分
            billdetail_specials.sort(Comparator.<Billdetailedlist>comparingDouble(Billdetailedlist::getCount).reversed());
            for (Billdetailedlist billdetail_special : billdetail_specials) {
                Billdetailedlist billdetailedlistOriginal = billdetailedlistList.stream().filter(i->i.getBilldetailedid() == billdetail_special.getBilldetailedid()).collect(Collectors.toList()).get(0);

                //超出剩余限量时，只拆出限量部分作为特价
                if(specialdishes.getLimitnum()!=99&&!(billdetail_special.getCount() <= limitNum)){
                    //创建一条特价菜记录

                    Billdetailedlist billdetailedlist = new Billdetailedlist();

                    BeanUtils.copyProperties(billdetailedlistOriginal,billdetailedlist);
                    billdetailedlistOriginal.setCount(billdetailedlistOriginal.getCount()-limitNum);

                    billdetailedlist.setBilldetailedid(getMaxBilldetailedid());

                    billdetailedlist.setCount(limitNum);
                    billdetailedlist.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedlist.setSpecialOffer(1);
                    // Special rows record memberGrade as their special category.
                    billdetailedlist.setSpecialGrade(memberGrade);
                    billdetailedlistList.add(billdetailedlist);
                    if(type==1){
                        billdetailedlistDao.update(billdetailedlistOriginal);
                        billdetailedlistDao.insert(billdetailedlist);
                    }



                    break;
                }

                //相等且剩余的需要修改为特价
                if(billdetail_special.getCount() == billdetailedlistOriginal.getCount()){

                    billdetailedlistOriginal.setSpecialOffer(1);
                    billdetailedlistOriginal.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedlistOriginal.setSpecialGrade(memberGrade);
                    billdetailedlistOriginal.setDiscount(100.0);
                    billdetailedlistOriginal.setFullcutflag(0);
                    if(type==1){
                        billdetailedlistDao.update(billdetailedlistOriginal);

                    }
                    // The cast truncates: 3 left minus a row of 1.5 leaves 1.
                    limitNum = (int) (limitNum - billdetailedlistOriginal.getCount());
                }else{
                    Billdetailedlist billdetailedlist = new Billdetailedlist();
                    BeanUtils.copyProperties(billdetail_special,billdetailedlist);

                    billdetailedlist.setBilldetailedid(getMaxBilldetailedid());
                    billdetailedlist.setPrice(specialdishes.getSpecialofferprice());
                    billdetailedlist.setSpecialOffer(1);
                    billdetailedlist.setDiscount(100.0);
                    billdetailedlist.setFullcutflag(0);
                    billdetailedlist.setSpecialGrade(memberGrade);
                    billdetailedlistList.add(billdetailedlist);
                    billdetailedlistOriginal.setCount(billdetailedlistOriginal.getCount() - billdetail_special.getCount());



                    if(type==1){
                        billdetailedlistDao.insert(billdetailedlist);
                        billdetailedlistDao.update(billdetailedlistOriginal);
                    }
                    limitNum = (int) (limitNum - billdetailedlist.getCount());

                }
                if(limitNum == 0){
                    break;
                }
            }

        }

        return billdetailedlistList;
    }




}
