package com.norsavan.dao;

import com.norsavan.model.Navigationbar;
import java.util.List;

public interface NavigationbarDao extends BaseDao<Navigationbar> {

    Integer setNavigationbar(List<Navigationbar> navigationbars);

    List<Navigationbar> getNavigationbar(Integer schema);
}
