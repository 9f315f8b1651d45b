package com.norsavan.dao;

import com.norsavan.model.Takeoutfoodbilldetailed;
import java.util.List;

public interface TakeoutfoodbilldetailedDao extends BaseDao<Takeoutfoodbilldetailed> {

    void insert(List<Takeoutfoodbilldetailed> waisongNew);

    void deleteByTofbdids(List<String> tofbdids);

    List<Takeoutfoodbilldetailed> getTakeoutfoodbilldetailed(String orderid);
}
