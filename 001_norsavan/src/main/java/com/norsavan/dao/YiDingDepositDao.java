package com.norsavan.dao;

import com.norsavan.model.YiDingDeposit;
import java.util.List;

public interface YiDingDepositDao extends BaseDao<YiDingDeposit> {

    List<YiDingDeposit> getDataForCloud();

    void changeUploadStatus(List<YiDingDeposit> yiDingDeposits);
}
