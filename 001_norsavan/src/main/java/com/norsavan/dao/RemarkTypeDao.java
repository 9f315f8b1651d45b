package com.norsavan.dao;

import com.norsavan.model.RemarkType;
import java.util.ArrayList;
import java.util.List;

public interface RemarkTypeDao extends BaseDao<RemarkType> {

    List<RemarkType> getByIds(ArrayList<Integer> arg0);
}
