/*
 * Data-access interface for Cashbox records, adding paged search, a max-id read, and a cloud read
 * paired with an upload-status update over a list.
 */
package com.norsavan.dao;

import com.norsavan.model.Cashbox;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface CashboxDao extends BaseDao<Cashbox> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Cashbox> searchPage(Map<String, Object> conditions);

    Integer getMaxId();

    List<Cashbox> getDataForCloud();

    void changeUploadStatus(@Param("cashboxs") List<Cashbox> cashboxs);
}
