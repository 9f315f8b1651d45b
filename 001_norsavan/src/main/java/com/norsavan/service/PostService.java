/*
 * Declares only a paged search of Post records using a condition map and a DataPager.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Post;
import java.util.List;
import java.util.Map;

public interface PostService {

    List<Post> searchPage(Map<String, Object> conditions, DataPager pager);
}
