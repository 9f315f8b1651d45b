/*
 * Adds to BaseDao a paged Post search whose count takes the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Post;
import java.util.List;
import java.util.Map;

public interface PostDao extends BaseDao<Post> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Post> searchPage(Map<String, Object> conditions);
}
