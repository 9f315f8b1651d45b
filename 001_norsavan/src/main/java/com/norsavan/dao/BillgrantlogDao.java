/*
 * Reads Billgrantlog rows by paged search or upload state, returns the max id, and updates upload
 * status for a list.
 */
package com.norsavan.dao;

import com.norsavan.model.Billgrantlog;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BillgrantlogDao extends BaseDao<Billgrantlog> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billgrantlog> searchPage(Map<String, Object> conditions);

    /**
     * The max id comes back as a String, and it is null when no row exists.
     */
    String getMaxId();

    List<Billgrantlog> getGrantLogForCloud();

    /**
     * The rows are bound under the key billgrantlogs.
     */
    void changeUploadStatus(@Param("billgrantlogs") List<Billgrantlog> billgrantlogs);
}
