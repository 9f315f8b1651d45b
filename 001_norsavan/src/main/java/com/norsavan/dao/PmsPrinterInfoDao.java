package com.norsavan.dao;

import com.norsavan.model.PmsPrinterInfo;
import java.util.List;

public interface PmsPrinterInfoDao extends BaseDao<PmsPrinterInfo> {

    PmsPrinterInfo selectByInfoId(Integer infoId);

    List<PmsPrinterInfo> selectByStatus(Integer PMS_PRINT_FAILED_STATUS);

    int insert(PmsPrinterInfo info);

    void update(String id, Integer PMS_PRINT_FAILED_STATUS);
}
