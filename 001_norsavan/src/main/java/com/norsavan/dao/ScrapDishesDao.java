/*
 * Standalone mapper that reads ScrapDish rows for cloud upload and changes the upload status of
 * the rows named by a uuid list bound as uuids.
 */
package com.norsavan.dao;

import com.norsavan.model.ScrapDish;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface ScrapDishesDao {

    List<ScrapDish> getDataToCloud();

    void changeUploadStatus(@Param("uuids") List<String> uuids);
}
