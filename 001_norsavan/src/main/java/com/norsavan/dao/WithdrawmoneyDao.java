/*
 * Extends BaseDao for Withdrawmoney with a money total and report rows per shift, and a paged
 * search split into a count query and a page query. It also looks up rows from an example record,
 * gives the largest id, and reads rows for the cloud, with a call that changes the upload status
 * of a list.
 */
package com.norsavan.dao;

import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.model.Withdrawmoney;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface WithdrawmoneyDao extends BaseDao<Withdrawmoney> {

    Double getMoneyByShift(Map<String, Object> map);

    List<ShiftPriceBean> getForShiftReport(Map<String, Object> jMap);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Withdrawmoney> searchPage(Map<String, Object> conditions);

    List<Withdrawmoney> getByEpid(Withdrawmoney withdrawmoney);

    Integer getMaxId();

    List<Withdrawmoney> getDataForCloud();

    /**
     * The list is bound under the name withdrawmonies for the mapped statement.
     */
    void changeUploadStatus(@Param("withdrawmonies") List<Withdrawmoney> withdrawmonies);
}
