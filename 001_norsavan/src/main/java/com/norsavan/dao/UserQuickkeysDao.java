/*
 * Extends BaseDao for UserQuickkeys with an existence check and an update that take the entity,
 * plus list, map-based insert and delete keyed by epid.
 */
package com.norsavan.dao;

import com.norsavan.model.UserQuickkeys;
import java.util.List;
import java.util.Map;

public interface UserQuickkeysDao extends BaseDao<UserQuickkeys> {

    UserQuickkeys isQuickKeysExist(UserQuickkeys userQuickkeys);

    Integer updateUserQuickkyes(UserQuickkeys userQuickkeys);

    List<UserQuickkeys> getUserQuickkeys(Integer epid);

    Integer insertUserQuickkeys(Map<String, Object> map);

    Integer deleteUserQuickkeys(Integer epid);
}
