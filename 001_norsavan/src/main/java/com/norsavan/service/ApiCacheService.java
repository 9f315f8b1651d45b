/*
 * Declares a single read operation that takes no input and returns a list of TableStatusBean
 * objects.
 */
package com.norsavan.service;

import com.norsavan.bean.TableStatusBean;
import java.util.List;

public interface ApiCacheService {

    List<TableStatusBean> getTableStatusBeans();
}
