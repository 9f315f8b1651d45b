package com.norsavan.dao;

import com.norsavan.model.YiDingDeposit;
import java.util.List;
import org.apache.ibatis.annotations.Param;

/**
 * Extends BaseDao for YiDingDeposit with a read of rows for the cloud and an upload-status change
 * bound as yiDingDeposits.
 */
public interface YiDingDepositDao extends BaseDao<YiDingDeposit> {

    List<YiDingDeposit> getDataForCloud();

    void changeUploadStatus(@Param("yiDingDeposits") List<YiDingDeposit> yiDingDeposits);
}
