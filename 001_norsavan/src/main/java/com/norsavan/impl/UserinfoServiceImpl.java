/*
 * Provides user-account operations: lookups by employee number, phone, card or OMP id, password
 * change, authorisation of a privileged operation by a second user, user lists and credential
 * validation. Most public methods return a map with a "code" string and a "msg" map whose single
 * key is the message text and whose value is null. The private userNullValidate is shared by
 * validataUserInfo, accredit and userValidate, and fills the result map with its failure code.
 * changePwd updates the web service before the local database, and accredit checks authority
 * before writing a grant log through setGrantLog.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.AccreditReq;
import com.norsavan.bean.ChangePwdReq;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillgrantlogDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.PowergroupDao;
import com.norsavan.dao.PrivilegeDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billgrantlog;
import com.norsavan.model.Billlist;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Powergroup;
import com.norsavan.model.Privilege;
import com.norsavan.model.UserSetting;
import com.norsavan.model.UserValidate;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.UserinfoService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONObject;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserinfoServiceImpl implements UserinfoService {
	private Logger logger = LoggerFactory.getLogger(UserinfoServiceImpl.class);

	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private PrivilegeDao privilegeDao;
	@Autowired
	private BillgrantlogDao billgrantlogDao;
	@Autowired
	private TableDao tableDao;
	@Autowired
	private PowergroupDao powergroupDao;
	@Autowired
	private DiscountschemeDao discountschemeDao;
	@Autowired
	private BilllistDao billlistDao;
	/**
	 * Supplies the organisation used in grant logs and the parameter settings behind the
	 * kdsstartup flag.
	 */
	@Autowired
	private CacheService cacheService;

	@Override
	public Userinfo getByEpno(String epno) {
		return userinfoDao.getByEpno(epno);
	}

	/**
	 * Looks the user up by employee number first, then by phone number.
	 */
	@Override
	public Userinfo getByEpnoOrPhone(String epno) {
		Userinfo userinfo = userinfoDao.getByEpno(epno);
		// 工号查不到时按手机号查
		if (userinfo == null && !StringUtils.isEmpty(epno)) {
			// The same string is retried as a phone number; the empty check skips this second
			// query for null or empty input.
			userinfo = userinfoDao.getByPhone(epno);
		}
		return userinfo;
	}

	/**
	 * Returns true for an existing, enabled user. Otherwise fills resultMap with code "0401" (no
	 * such user) or "0409" (disabled) and returns false.
	 */
	@Override
	public boolean validataUserInfo(Map<String, Object> resultMap, Userinfo userinfo) {
		// userNullValidate returns true on failure, so the result is negated to mean the user is
		// valid.
		return !userNullValidate(resultMap, userinfo);
	}

	/**
	 * The local user whose omp_id is the given OMP user id, or null.
	 */
	@Override
	public Userinfo getUserIdForOmpId(String ompEpid) {
		return userinfoDao.getByOmpId(ompEpid);
	}

	/**
	 * The OMP user id of the local user epid, searched in userinfos; null when the user is not in
	 * the list or has no OMP id.
	 */
	@Override
	public String getUseridForOMP(List<Userinfo> userinfos, int epid) {
		if (userinfos == null) {
			return null;
		}
		for (Userinfo userinfo : userinfos) {
			// The first matching entry wins and null entries are skipped; omp_id is turned into
			// text only when present.
			if (userinfo != null && Objects.equals(userinfo.getEpid(), epid)) {
				return userinfo.getOmp_id() == null ? null : String.valueOf(userinfo.getOmp_id());
			}
		}
		return null;
	}

	/**
	 * Returns code 0301 for an unknown user or a wrong old password, 1 for a failed remote call,
	 * and 0 on success.
	 */
	@Override
	public Map<String, Object> changePwd(ChangePwdReq changePwdReq, String url) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Userinfo userinfo = userinfoDao.getByEpno(changePwdReq.getEpno());
		// An unknown user gets the same 0301 message as a wrong password, so the response does not
		// tell the two cases apart.
		if (userinfo == null) {
			resultMap.put("code", "0301");
			resultMap.put("msg", new HashedMap() {{
				put("Theaccountnameorpasswordisenteredincorrectly!", null);
			}});
			return resultMap;
		}
		Map<String, Object> pwdMap = new HashMap<>();
		pwdMap.put("epid", userinfo.getEpid());
		// Both passwords are hashed here, so the DAO compares and stores hashes; pwdMap is reused
		// for the local update once the remote call succeeds.
		pwdMap.put("oldPwd", Utils.toMd5(changePwdReq.getOldPwd()));
		pwdMap.put("pwd", Utils.toMd5(changePwdReq.getPwd()));
		// A result of 0 means no row matched this epid with the old hash.
		int isOldPwdRight = userinfoDao.isOldPwdRight(pwdMap);
		if (isOldPwdRight == 0) {
			resultMap.put("code", "0301");
			resultMap.put("msg", new HashedMap() {{
				put("Theaccountnameorpasswordisenteredincorrectly!", null);
			}});
			return resultMap;
		}
		// 先更新云端密码
		long time = System.currentTimeMillis();
		// The userinfo object carries the new hash to the web service as JSON; the local row stays
		// unchanged until the service answers with code "0".
		userinfo.setUserpwd(Utils.toMd5(changePwdReq.getPwd()));
		String str = HttpClientUtils.toHttpPost(PathUtil.getWebUrl().concat("user/changePwd.do"), JSON.toJSONString(userinfo));
		logger.info("修改密码，更改云端用户密码时长[{}/ms]", System.currentTimeMillis() - time);
		// An empty or null response counts as failure, and both passwords remain as they were.
		if (StringUtils.isEmpty(str)) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap() {{
				put("Operationfailed", null);
			}});
			return resultMap;
		}
		JSONObject jsonObject = JSONObject.fromObject(str);
		// 如果同步云没有成功，则不更新本地
		if (Objects.isNull(jsonObject.get("code")) || !jsonObject.get("code").toString().equals("0")) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap() {{
				put("Operationfailed", null);
			}});
			return resultMap;
		}
		// 同步云成功后更新本地密码
		userinfoDao.changePwd(pwdMap);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {{
			put("Successfuloperation!", null);
		}});
		return resultMap;
	}

	/**
	 * user is the requester and userinfo the authoriser. Type 0 authorises by employee number and
	 * password; any other type authorises by card alone. The requester is found by card only when
	 * type is 1 and no epno is given, otherwise by epno.
	 */
	@Override
	public Map<String, Object> accredit(AccreditReq accreditReq) {
		Map<String, Object> resultMap = new HashMap<>();
		Userinfo user = new Userinfo();
		if (accreditReq.getType() == 1 && StringUtils.isEmpty(accreditReq.getEpno())) {
			user = userinfoDao.getByCardNo(accreditReq.getAccreditCardNo());
		} else {
			user = userinfoDao.getByEpno(accreditReq.getEpno());
		}
		if (userNullValidate(resultMap, user)) { return resultMap; }
		Userinfo userinfo = new Userinfo();
		// 验证身份
		if (accreditReq.getType() == 0) {
			userinfo = userinfoDao.getByEpno(accreditReq.getAccreditNo());
			if (userNullValidate(resultMap, userinfo)) { return resultMap; }
			// The stored userpwd is an MD5 hash, so the entered password is hashed before the
			// comparison.
			if (!Utils.toMd5(accreditReq.getAccreditPwd()).equals(userinfo.getUserpwd())){
				resultMap.put("code", "0403");
				resultMap.put("msg", new HashedMap() {{
					put("Thepasswordenteredisincorrect!", null);
				}});
				return resultMap;
			}
		} else {
			userinfo = userinfoDao.getByCardNo(accreditReq.getAccreditCardNo());
			if (userNullValidate(resultMap, userinfo)) { return resultMap; }
		}
		// 折扣方案按权限组等级校验，其余按权限校验
		List<Privilege> privileges = new ArrayList<>();
		if (accreditReq.getPvno().equals("PreDiscountScheme") || accreditReq.getPvno().equals("CheckDiscountScheme")) {
			if (preOrCheckValidate(accreditReq, resultMap, userinfo)) { return resultMap; }
		} else {
			privileges = privilegeDao.getPrivilegesByEpid(userinfo.getEpid());
			// The authoriser needs at least one privilege whose pvno equals the requested one;
			// null entries are ignored.
			if (Utils.isListNull(privileges) || privileges.stream().filter(i -> i != null && Objects.equals(i.getPvno(), accreditReq.getPvno())).count() == 0) {
				resultMap.put("code", "0404");
				resultMap.put("msg", new HashedMap() {{
					put("Youdonothaveauthoritytooperate!", null);
				}});
				return resultMap;
			}
		}
		// discountceiling comes from the authoriser's power group, not the requester's.
		Powergroup powergroup = powergroupDao.getByEpid(userinfo.getEpid());
		resultMap.put("discountceiling", powergroup.getDiscountceiling());
		// accreditType 1 only checks authority and writes no grant log.
		if (accreditReq.getAccreditType() == 1) {
			resultMap.put("code", "0");
			resultMap.put("msg", new HashedMap() {{
				put("Successfuloperation!", null);
			}});
			return resultMap;
		}
		// 写入授权日志
		setGrantLog(accreditReq, user, userinfo, privileges.stream().filter(i -> i != null && Objects.equals(i.getPvno(), accreditReq.getPvno())).findFirst().orElse(null));
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {{
			put("Successfuloperation!", null);
		}});
		return resultMap;
	}

	/**
	 * Logs useepid as the requester and managerepid as the authoriser, with the organisation id
	 * taken from the cache.
	 */
	private void setGrantLog(AccreditReq accreditReq, Userinfo user, Userinfo userinfo, Privilege privilege) {
		Billgrantlog billgrantlog = new Billgrantlog();
		// Only billType 1 links the log to a bill, reached through the table number's table id;
		// otherwise billid stays unset.
		if (accreditReq.getBillType() == 1) {
			Billlist billlist = billlistDao.getByTableId(tableDao.getByTableno(accreditReq.getTableno()).getTableid());
			billgrantlog.setBillid(billlist.getBillid());
		}
		Organizations organizations = cacheService.getOrganizations();
		billgrantlog.setOgnid(organizations.getOgnid());
		// Discount schemes log fixed type ids, 285 for PreDiscountScheme and 286 for
		// CheckDiscountScheme; any other pvno takes the privilege's own name and id, so privilege
		// must be non-null on that path.
		if (accreditReq.getPvno().equals("PreDiscountScheme")) {
			billgrantlog.setBgltype("使用折扣方案");
			billgrantlog.setBgltypeid(285);
		} else if (accreditReq.getPvno().equals("CheckDiscountScheme")) {
			billgrantlog.setBgltype("使用折扣方案");
			billgrantlog.setBgltypeid(286);
		} else {
			billgrantlog.setBgltype(privilege.getPvname());
			billgrantlog.setBgltypeid(privilege.getPvid());
		}
		// A missing bill detail id is stored as 0.
		billgrantlog.setBilldetailedid(accreditReq.getBilldetailedid() != null ? accreditReq.getBilldetailedid().intValue() : 0);
		billgrantlog.setUseepid(user.getEpid());
		billgrantlog.setManagerepid(userinfo.getEpid());
		billgrantlog.setRemark(null);
		billgrantlog.setBgltime(new Date());
		billgrantlogDao.insert(billgrantlog);
	}

	/**
	 * Returns true and fills resultMap with 0404 when scheme dsid does not exist or the
	 * authoriser's power-group grade is lower than the scheme's; for example, grade 2 against
	 * scheme grade 3 fails, while equal grades pass.
	 */
	private boolean preOrCheckValidate(AccreditReq accreditReq, Map<String, Object> resultMap, Userinfo userinfo) {
		Powergroup powergroup = powergroupDao.getByEpid(userinfo.getEpid());
		Discountscheme discountscheme = discountschemeDao.get(accreditReq.getDsid());
		if (discountscheme == null || powergroup.getGrade() < discountscheme.getGrade()) {
			resultMap.put("code", "0404");
			resultMap.put("msg", new HashedMap() {{
				put("Youdonothaveauthoritytooperate!", null);
			}});
			return true;
		}
		return false;
	}

	/**
	 * Returns true on failure: 0401 for a null user, 0409 for any status other than 0. Status 0 is
	 * the only accepted state.
	 */
	private boolean userNullValidate(Map<String, Object> resultMap, Userinfo user) {
		if (user == null || user.getStatus() != 0) {
			if (user == null) {
				resultMap.put("code", "0401");
				resultMap.put("msg", new HashedMap() {{
					put("Theentereduserdoesnotexist!", null);
				}});
			} else {
				resultMap.put("code", "0409");
				resultMap.put("msg", new HashedMap() {{
					put("Theentereduserhasbeendisabled", null);
				}});
			}
			return true;
		}
		return false;
	}

	/**
	 * type selects the DAO query: -1 uses getUserlistNotP, 0 uses getUserlist, and any other value
	 * uses getUserPrivileges, each filtered by pvno and deleteFlag.
	 */
	@Override
	public Map<String, Object> getUserList(String pvno, int type, int deleteFlag) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<Userinfo> userinfoList = new ArrayList<>();
		List<Powergroup> powergroupList = new ArrayList<Powergroup>();
		long time = new Date().getTime();
		if(type == -1){
			userinfoList = userinfoDao.getUserlistNotP(pvno, deleteFlag);
		}else if(type == 0){
			userinfoList = userinfoDao.getUserlist(pvno, deleteFlag);
		}else{
			userinfoList = userinfoDao.getUserPrivileges(pvno, deleteFlag);
		}
		logger.info("获取用户耗时-->" + (new Date().getTime() - time) + "ms");
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {{
			put("Successfuloperation!", null);
		}});
		resultMap.put("list", userinfoList);
		Parametersetting parametersetting = cacheService.getParameterSetting();
		// kdsstartup is 1 only when kds is 1 and kdstype is 2; for example, kds 1 with kdstype 1
		// gives 0.
		resultMap.put("kdsstartup", Objects.equals(parametersetting.getKds(), 1) && Objects.equals(parametersetting.getKdstype(), 2) ? 1 : 0);
		return resultMap;
	}

	@Override
	public Map<String, Object> getUserlistForKds() {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {{
			put("Successfuloperation!", null);
		}});
		resultMap.put("list", userinfoDao.getUserlistForKds());
		return resultMap;
	}

	/**
	 * reqMap must hold epno and usermode; usermode and languageid are cast straight to int, so
	 * they must arrive as integers, and languageid defaults to 0 when absent.
	 */
	@Override
	public Map<String, Object> userModeSetting(Map<String, Object> reqMap) {
		String epno = reqMap.get("epno").toString();
		int usermode = (int) reqMap.get("usermode");
		int languageid = 0;
		if(!Objects.isNull(reqMap.get("languageid"))){
			languageid = (int) reqMap.get("languageid");
		}
		UserSetting userSetting = new UserSetting();
		// The setting is saved under the epid found for this epno.
		userSetting.setEpid(userinfoDao.getByEpno(epno).getEpid());
		userSetting.setUsermode(usermode);
		userSetting.setLanguageid(languageid);
		userinfoDao.userModeSetting(userSetting);
		return CacheServiceImpl.getSuccessMap();
	}

	@Override
	public Map<String, Object> userValidate(Map<String, Object> reqMap) {
		// Starts as a success map with an empty list; each failure overwrites code and msg, so a
		// failed check returns that empty list.
		Map<String, Object> resMap = new HashMap<>();
		resMap.put("code", "0");
		resMap.put("msg", new HashedMap() {{
			put("Successfuloperation!", null);
		}});
		resMap.put("list", new ArrayList<>());
		// 解析验证参数
		UserValidate userValidate = new UserValidate();
		try {
			// reqMap is converted to a UserValidate bean, and any exception during conversion ends
			// the call with code 1.
			JSONObject jsonObject = JSONObject.fromObject(reqMap);
			userValidate = (UserValidate) JSONObject.toBean(jsonObject, UserValidate.class);
		} catch (Exception e) {
			resMap.put("code", "1");
			resMap.put("msg", new HashedMap() {{
				put("Userverificationfailed,pleasechecktheentryitems", null);
			}});
			return resMap;
		}
		// 1.员工号，密码
		if (userValidate.getType() == 1 &&
				(StringUtils.isEmpty(userValidate.getEpno()) ||
						StringUtils.isEmpty(userValidate.getPassword()))) {
			resMap.put("code", "1");
			resMap.put("msg", new HashedMap() {{
				put("Incorrectemployeeoperationnumberorpassword", null);
			}});
			return resMap;
		}
		// 2.员工卡
		if (userValidate.getType() == 2 && StringUtils.isEmpty(userValidate.getCardno())) {
			resMap.put("code", "1");
			resMap.put("msg", new HashedMap() {{
				put("Invalidemployeecard", null);
			}});
			return resMap;
		}
		// 验证账号
		Userinfo userinfo = new Userinfo();
		// Type 1 checks epno and the MD5 of the password; any other type is looked up by card
		// number.
		if (userValidate.getType() == 1) {
			userinfo = userinfoDao.getByEpno(userValidate.getEpno());
			if (userinfo == null || !userinfo.getUserpwd().equals(Utils.toMd5(userValidate.getPassword()))) {
				resMap.put("code", "1");
				resMap.put("msg", new HashedMap() {{
					put("Incorrectemployeeoperationnumberorpassword", null);
				}});
				return resMap;
			}
		} else {
			userinfo = userinfoDao.getByCardNo(userValidate.getCardno());
			if (userinfo == null) {
				resMap.put("code", "1");
				resMap.put("msg", new HashedMap() {{
					put("Invalidemployeecard", null);
				}});
				return resMap;
			}
		}
		// Status is checked only after the credentials match, so a disabled user with correct
		// credentials gets 0409 instead of code 1; the null branch cannot be reached here.
		if (userNullValidate(resMap, userinfo)) { return resMap; }
		Map<String, String> userMap = new HashMap<>();
		userMap.put("epno", userinfo.getEpno());
		userMap.put("epname", userinfo.getEpname());
		// A null card number is returned as an empty string.
		userMap.put("epcardno", userinfo.getEpcardno() == null ? "" : userinfo.getEpcardno());
		// On success the list holds a single map with epno, epname and epcardno.
		resMap.put("list", new ArrayList<Map<String, String>>() {
			{
				add(userMap);
			}
		});
		return resMap;
	}
}
