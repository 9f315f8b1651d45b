/*
 * Declares reading, setting and deleting a user's quick keys by epno and url, each returning a
 * map. It also declares lower-level update, insert and delete-by-epid calls that return ints.
 */
package com.norsavan.service;

import com.norsavan.model.UserQuickkeys;
import java.util.Map;

public interface UserQuickkeysService {

    Map<String, Object> setUserQuickkeys(UserQuickkeys userQuickkeys, String url);

    Map<String, Object> getUserQuickkeys(String epno, String url);

    int updateUserQuickkyes(UserQuickkeys userQuickkeys);

    int insertUserQuickkeys(Map<String, Object> map);

    Map<String, Object> deleteUserQuickkeys(String epno, String url);

    int deleteUserQuickkeys(Integer epid);
}
