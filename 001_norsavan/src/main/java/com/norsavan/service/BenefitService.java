/*
 * Declares list queries that return BenefitVO objects for a table number, with getBuyagainList
 * overloaded to take an extra membertypeid string.
 */
package com.norsavan.service;

import com.norsavan.bean.BenefitVO;
import java.util.List;

public interface BenefitService {

    List<BenefitVO> listBenefit(String tableNo);

    List<BenefitVO> getBuyagainList(String tableNo);

    List<BenefitVO> getBuyagainList(String tableNo, String membertypeid);
}
