package com.norsavan.dao;

import com.norsavan.model.UserSetting;
import com.norsavan.model.Userinfo;
import java.util.List;
import java.util.Map;

public interface UserinfoDao extends BaseDao<Userinfo> {

    Userinfo getByEpno(String epno);

    Userinfo getByOmpId(String string);

    Userinfo getByCardNo(String accreditCardNo);

    void cleanSnKey(String epno);

    List<Userinfo> getUserlistForPzKds();

    Integer isOldPwdRight(Map<String, Object> pwdMap);

    void changePwd(Map<String, Object> pwdMap);

    List<Userinfo> getUserlistNotP(String pvno, Integer deleteFlag);

    List<Userinfo> getUserlist(String pvno, Integer deleteFlag);

    List<Userinfo> getUserPrivileges(String pvno, Integer deleteFlag);

    String getUserlistForKds();

    void userModeSetting(UserSetting userSetting);

    List<UserSetting> getUserSettingForCloud();

    void changeUploadStatus(List<UserSetting> userSettings);
}
