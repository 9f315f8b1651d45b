package com.norsavan.impl;

import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.service.PrintService;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {

    /**
     * Fills b_detail in place from b and the caller's arguments; num becomes the menu id and
     * tableno the source table number. Back, weighing, package-item and practice fields are always
     * reset to zero.
     */
    void getBilldetaillist(int rcid, BilldetailedMember b, Billdetailedlist b_detail, int isPackage, int num, int dnid, String tableno) {
        b_detail.setDishesid(b.getMealmarkid());
        b_detail.setCount(b.getMembernum());
        b_detail.setPackageflag(isPackage);
        b_detail.setPrice(b.getPrice());
        b_detail.setDiscount(b.getDiscount());
        b_detail.setFreeflag(b.getFreeflag());
        b_detail.setBackflag(0);
        b_detail.setIsnoweighing(0);
        b_detail.setCzcount(0.0);
        b_detail.setPackageitemid(0);
        b_detail.setBilldetailedid(b.getBilldetailedid());
        b_detail.setMenuid(num);
        b_detail.setSpecialOffer(0);
        b_detail.setDnid(dnid);
        b_detail.setSourcetableno(tableno);
        b_detail.setPricea(b.getPricea());
        b_detail.setRcid(rcid);
        b_detail.setRpjiajiaamount(0d);
        b_detail.setPracticeid(0);
        b_detail.setPracticetype(0);
        b_detail.setPracticeamount(0d);
        b_detail.setFullcutflag(b.getFullcutflag());
        // Overwrites the 0 set above, so the stored special-offer value always comes from b.
        b_detail.setSpecialOffer(b.getSpecialoffer());
        b_detail.setDandiscountflag(b.getDandiscountflag());
    }

}
