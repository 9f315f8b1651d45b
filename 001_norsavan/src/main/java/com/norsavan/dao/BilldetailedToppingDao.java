/*
 * Reads BilldetailedTopping rows by detail id or bill id, returns upload-shaped topping beans for
 * a list of bill ids, and writes lists either in one replace batch or row by row. List arguments
 * are bound by their exact @Param keys.
 */
package com.norsavan.dao;

import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.model.BilldetailedTopping;
import java.io.Serializable;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface BilldetailedToppingDao extends BaseDao<BilldetailedTopping> {

    List<BilldetailedTopping> getToppingByItem(Serializable billdetailedid);

    /**
     * Both upload reads take the bill ids under billStrs but return different bean shapes.
     */
    List<Billdetailedtps> getTpsForUpload(@Param("billStrs") List<String> billStrs);

    List<BilldetailedtpInfo> getTpInfoForUpload(@Param("billStrs") List<String> billStrs);

    void cancle_toppingBuyAgainflag(Serializable billdetailedid);

    List<BilldetailedTopping> getByBillid(Serializable billid);

    /**
     * The whole list is sent in one call under the key replaceBilldetailedToppingList.
     */
    void replaceBatchInsert(@Param("replaceBilldetailedToppingList") List<BilldetailedTopping> replaceBilldetailedToppingList);

    List<Billdetailedtps> getTpsByItem(Serializable billdetailedid);

    /**
     * Inserts the rows one by one through the by-entity insert.
     */
    default void insert(List<BilldetailedTopping> billdetailedToppings) {
        // A null list throws NullPointerException and an empty one does nothing; each row is its
        // own insert, so a failure partway leaves earlier rows written.
        for (BilldetailedTopping billdetailedTopping : billdetailedToppings) {
            // The element type is not a List, so this resolves to the single-entity insert, not
            // back to this loop.
            insert(billdetailedTopping);
        }
    }
}
