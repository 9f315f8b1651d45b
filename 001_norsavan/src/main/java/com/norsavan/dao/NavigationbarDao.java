/*
 * Writes a list of Navigationbar rows in one call and reads them back by an integer schema.
 */
package com.norsavan.dao;

import com.norsavan.model.Navigationbar;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface NavigationbarDao extends BaseDao<Navigationbar> {

    Integer setNavigationbar(@Param("navigationbars") List<Navigationbar> navigationbars);

    List<Navigationbar> getNavigationbar(Integer schema);
}
