/*
 * Declares one call that takes an int itemOrder, a Billlist, its dish lines, an int type, a Table
 * and a BenefitVO list, and returns a list of Billdetailedlist.
 */
package com.norsavan.service;

import com.norsavan.bean.BenefitVO;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import java.util.List;

public interface BuyAgainService {

    List<Billdetailedlist> handle_BuyAgain(int itemOrder, Billlist billlist, List<Billdetailedlist> billdetailedlistList, int type, Table table, List<BenefitVO> benefitVOList);
}
