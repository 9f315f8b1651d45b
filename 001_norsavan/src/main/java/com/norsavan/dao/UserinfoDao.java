/*
 * Extends BaseDao for Userinfo with single-user lookups by epno, ompId, phone and card number, and
 * a password check and change that go through a map. It also holds user lists filtered by pvno and
 * deleteFlag, user lists for the KDS, a mode setting, and user settings read for the cloud and
 * then given a new upload status.
 */
package com.norsavan.dao;

import com.norsavan.model.UserSetting;
import com.norsavan.model.Userinfo;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface UserinfoDao extends BaseDao<Userinfo> {

    Userinfo getByEpno(String epno);

    Userinfo getByOmpId(String ompId);

    Userinfo getByPhone(String eptel);

    Userinfo getByCardNo(String accreditCardNo);

    void cleanSnKey(String epno);

    List<Userinfo> getUserlistForPzKds();

    Integer isOldPwdRight(Map<String, Object> pwdMap);

    void changePwd(Map<String, Object> pwdMap);

    List<Userinfo> getUserlistNotP(String pvno, Integer deleteFlag);

    List<Userinfo> getUserlist(String pvno, Integer deleteFlag);

    List<Userinfo> getUserPrivileges(String pvno, Integer deleteFlag);

    List<Userinfo> getUserlistForKds();

    void userModeSetting(UserSetting userSetting);

    List<UserSetting> getUserSettingForCloud();

    void changeUploadStatus(@Param("userSettings") List<UserSetting> userSettings);
}
