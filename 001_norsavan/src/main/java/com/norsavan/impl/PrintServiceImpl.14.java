package com.norsavan.impl;

import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.service.PrintService;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl  implements PrintService {


    /**
     * Fills the caller's billdetailedlist in place from member m and the passed ids; a null m or
     * list throws NullPointerException. Free, returned, weighing and practice fields are always
     * reset to zero here.
     */
    void getBilldetaillist(int rcid, BilldetailedMember m, Billdetailedlist billdetailedlist, int ispackageflag, int menuid, int dnid, String sourceno) {


        billdetailedlist.setDishesid( m.getMealmarkid());//商品id
        billdetailedlist.setCount(m.getMembernum());//商品数量
        billdetailedlist.setPackageflag(ispackageflag);//是否是套餐 0商品 1套餐
        billdetailedlist.setPrice(m.getPrice());//商品的单价
        billdetailedlist.setDiscount(m.getDiscount());//商品的折扣
        billdetailedlist.setFreeflag(0);//是否免单 0不免单 1免单
        billdetailedlist.setBackflag(0);//是否是退菜品
        billdetailedlist.setIsnoweighing(0);//0按份 1按重量
        billdetailedlist.setCzcount(0.0);//称重菜品，商品的重量
        billdetailedlist.setPackageitemid(0);  //套餐是团餐 这里的住项目的ID
        billdetailedlist.setBilldetailedid( m.getBilldetailedid());
        billdetailedlist.setMenuid(menuid);
        // Overwritten below by m's own special-offer value, so only that later value remains.
        billdetailedlist.setSpecialOffer(0);
        billdetailedlist.setDnid(dnid);
        billdetailedlist.setSourcetableno(sourceno);
        billdetailedlist.setPricea( m.getPricea());
        billdetailedlist.setRcid(rcid);
        billdetailedlist.setRpjiajiaamount(0.0);
        billdetailedlist.setPracticeid(0);
        billdetailedlist.setPracticetype(0);
        billdetailedlist.setPracticeamount(0.0);
        billdetailedlist.setFullcutflag( m.getFullcutflag());
        billdetailedlist.setSpecialOffer( m.getSpecialoffer());



    }
}
