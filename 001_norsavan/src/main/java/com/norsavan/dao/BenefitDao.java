/*
 * Queries returning BenefitVO, outside BaseDao: one benefit by program and two dishes ids, and
 * lists by rtid, one of them also filtered by membertypeid.
 */
package com.norsavan.dao;

import com.norsavan.bean.BenefitVO;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface BenefitDao {

    BenefitVO getBenefit(Integer programid, Integer byDishesId, Integer dishesId);

    List<BenefitVO> getByRtid(Integer rtid);

    List<BenefitVO> getBuyagainList(Integer rtid);

    List<BenefitVO> getBuyagainListByMembertype(@Param("rtid") Integer rtid, @Param("membertypeid") String membertypeid);
}
