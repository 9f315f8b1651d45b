/*
 * Declares user operations around Userinfo. It looks users up by epno, by epno or phone, or by OMP
 * id. It handles password changes and accredit requests, lists users by pvno, type and deleteFlag
 * or for KDS, sets user modes, and validates users.
 */
package com.norsavan.service;

import com.norsavan.bean.AccreditReq;
import com.norsavan.bean.ChangePwdReq;
import com.norsavan.model.Userinfo;
import java.util.List;
import java.util.Map;

public interface UserinfoService {

    Userinfo getByEpno(String epno);

    Map<String, Object> changePwd(ChangePwdReq changePwdReq, String url);

    Map<String, Object> accredit(AccreditReq accreditReq);

    Map<String, Object> getUserList(String pvno, int type, int deleteFlag);

    Map<String, Object> getUserlistForKds();

    Map<String, Object> userModeSetting(Map<String, Object> reqMap);

    Map<String, Object> userValidate(Map<String, Object> reqMap);

    Userinfo getByEpnoOrPhone(String epno);

    boolean validataUserInfo(Map<String, Object> resultMap, Userinfo userinfo);

    Userinfo getUserIdForOmpId(String ompEpid);

    /**
     * Takes the candidate users and an epid, and returns an OMP user id as a String;
     * getUserIdForOmpId above works the other way.
     */
    String getUseridForOMP(List<Userinfo> userinfos, int epid);
}
