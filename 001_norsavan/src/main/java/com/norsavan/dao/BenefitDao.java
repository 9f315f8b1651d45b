package com.norsavan.dao;

import com.norsavan.bean.BenefitVO;
import java.util.List;

public interface BenefitDao {

    BenefitVO getBenefit(Integer programid, Integer byDishesId, Integer dishesId);

    List<BenefitVO> getByRtid(Integer rtid);

    List<BenefitVO> getBuyagainList(Integer rtid);
}
