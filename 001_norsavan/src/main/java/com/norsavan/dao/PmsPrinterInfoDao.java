/*
 * Stands alone without BaseDao and declares its own insert returning a Long, a status update and
 * delete by Long id, and reads by info id or status.
 */
package com.norsavan.dao;

import com.norsavan.model.PmsPrinterInfo;
import java.util.List;

public interface PmsPrinterInfoDao {

    PmsPrinterInfo selectByInfoId(Integer infoId);

    List<PmsPrinterInfo> selectByStatus(Integer status);

    Long insert(PmsPrinterInfo info);

    void update(Long id, Integer status);

    void delete(Long id);
}
