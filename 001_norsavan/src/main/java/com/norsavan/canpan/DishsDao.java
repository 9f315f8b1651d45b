/*
 * Data access for CanPanDishs: lookups by id, md5 or number, a list, insert, update and
 * deleteDishs.
 */
package com.norsavan.canpan;

import com.norsavan.bean.canpan.CanPanDishs;
import java.util.List;

public interface DishsDao {

    CanPanDishs getByID(Integer vid);

    List<CanPanDishs> get();

    Integer insert(CanPanDishs dishs);

    Integer update(CanPanDishs dishs);

    CanPanDishs getByMd5(String md5);

    /**
     * Returns a list rather than one object, so a single number may match several rows.
     */
    List<CanPanDishs> getByNo(String vno);

    void deleteDishs();
}
