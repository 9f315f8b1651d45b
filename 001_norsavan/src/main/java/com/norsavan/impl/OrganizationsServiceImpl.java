/*
 * Spring service that handles store organization registration against two remote platforms and
 * writes the local license. shopSearch sends a short-lived HS256 JWT as a bearer header to look up
 * shops by merchant code, and returns the remote JSON under "list". registerOrgInfo first stores
 * the third-party merchant record, then posts a signed request, then loads the store organization
 * and passes it to createLicense. That method encrypts the JSON from getBeforeEncrype, writes it
 * into the license file, and replaces the license table row. Every public result map carries a
 * "code" string and a "msg" map whose single key is the message text.
 */
package com.norsavan.impl;

import cn.hutool.core.io.FileUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.DesUtil;
import com.norsavan.common.utils.SignUtil;
import com.norsavan.dao.BrandDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.SyncDataToStoreDao;
import com.norsavan.model.Brand;
import com.norsavan.model.Organizations;
import com.norsavan.service.OrganizationsService;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrganizationsServiceImpl implements OrganizationsService {

    /**
     * The logger is keyed to the OrganizationsService interface, so its output appears under that
     * name rather than this class.
     */
    private Logger logger = LoggerFactory.getLogger(OrganizationsService.class);

    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private SyncDataToStoreDao syncDataToStoreDao;
    @Autowired
    private BrandDao brandDao;


    public List<Organizations> getAll() {
        return organizationsDao.getAll();
    }

    public Map<String, Object> shopSearch(Map<String, Object> reqMap){
        // The reply starts as success with code "0". Each failure branch overwrites "code" and
        // "msg" and returns early.
        Map<String, Object> resultMap = new HashMap<>(3);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});

        if (reqMap.get("merchant_code") == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{put("Pleasefillinthemerchantnumber", null);}});
            return resultMap;
        }
        // toString is safe here because the null check above already returned. An empty string
        // still passes and is sent as-is.
        String merchant_code = reqMap.get("merchant_code").toString();

        //1.获取签名算法 HS256
        SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;
        Date date = new Date();
        System.out.println(date.getTime());
        //2、组织生成JWT字符串
        //2.1 type 头部
        Map<String, Object> headerMap = new HashMap<>();
        headerMap.put("typ", "JWT");
        headerMap.put("alg", "HS256");
        JwtBuilder builder = null;
        // The token expires 120000 ms, which is two minutes, after the current time. A random UUID
        // is its id, and it carries no subject or other claims.
        builder = Jwts.builder()
                .setExpiration(new Date(date.getTime() + 120000)) //过期时间
                .setId(UUID.randomUUID().toString())
                .setHeader(headerMap) //头部
                .signWith(signatureAlgorithm, Base64.getEncoder().encodeToString(PathUtil.getOmpSecretKey().getBytes( StandardCharsets.UTF_8)));
        Map<String, String> req = new HashMap<>();
        req.put("Authorization", "Bearer " + builder.compact());
        String result = HttpClientUtils.toGet(PathUtil.getOmpUrl() + "api/organization/shop_search?merchant_code=" + merchant_code, req);
        // An empty or null response body is treated as a network failure and reported as 7001.
        if (StringUtils.isEmpty(result)) {
            resultMap.put("code", "7001");
            resultMap.put("msg", new HashedMap(){{put("Thenetworkisweak,pleasetryagain", null);}});
            return resultMap;
        }
        JSONObject resJSON = JSONObject.parseObject(result);
        // 响应中缺少 success 字段时按失败处理
        if (!Boolean.TRUE.equals(resJSON.getBoolean("success"))) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{put(resJSON.getString("msg"), null);}});
        }
        // The parsed response goes under "list" on both success and failure. Callers get the
        // remote payload even when code is "1".
        resultMap.put("list", resJSON);
        return resultMap;
    }

    @NotTransactional
    public Map<String, Object> registerOrgInfo(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>(3);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
        insertThirdMorgInfo(reqMap);
        Map<String, String> m = new HashMap<>();
        // 构造参数sign
        m.put("method", "compareDBFromMerchant");
        m.put("bizContent", "{}");
        m.put("timeStamp", String.valueOf(new Date().getTime()));
        m.put("version", "1.0");
        // The sign is computed over the four entries already in the map and added last. Any entry
        // changed after this line would no longer match it.
        m.put("sign", SignUtil.getSign(m));

        ObjectMapper mapper = new ObjectMapper();
        String result = HttpClientUtils.toPost(PathUtil.getPZAPIUrl() + "norsavan.do", m);
        if (StringUtils.isEmpty(result)) {
            resultMap.put("code", "7001");
            resultMap.put("msg", new HashedMap(){{put("Thenetworkisweak,pleasetryagain", null);}});
            return resultMap;
        }
        try {
            // On a parseable response, the remote map replaces the local result entirely. A
            // non-"0" remote code is therefore passed back to the caller unchanged.
            resultMap = mapper.readValue(result, Map.class);
            if (!"0".equals(resultMap.get("code").toString())) {
                return resultMap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            resultMap.put("code", "7001");
            resultMap.put("msg", new HashedMap(){{put("Thenetworkisweak,pleasetryagain", null);}});
            return resultMap;
        }
        // This runs only after the remote side returned code "0". Code 1501 means no store
        // organization exists locally.
        Organizations organizations = organizationsDao.getStoreOrg();
        if (organizations == null) {
            resultMap.put("code", "1501");
            resultMap.put("msg", new HashedMap(){{put("Thestoredoesnotexist!", null);}});
            return resultMap;
        }
        if (createLicense(organizations)) {
            return resultMap;
        }
        resultMap.put("code", "1");
        // Code "1" is returned with a message naming the license file path. This path is reached
        // only when createLicense reports false.
        resultMap.put("msg", new HashedMap(){{put("请手动创建文件：" + PathUtil.getLicenseUrl() + "license.lic 之后再重新注册", null);}});
        return resultMap;
    }

    public void insertThirdMorgInfo(Map<String, Object> reqMap) {
        // Any existing third-party merchant record is deleted first, so the insert replaces it
        // rather than adding a second one.
        if (organizationsDao.getOmpMerchantId() != null) {
            organizationsDao.deleteThirdMorgInfo();
        }
        organizationsDao.insertThirdMorgInfo(reqMap);
    }

    @Override
    public boolean createLicense(Organizations organizations) {
        try {
            // 创建des工具对象
            DesUtil des = new DesUtil("CHANGEME");
            // 获取授权文件路径
            String licenseFile = PathUtil.getLicenseUrl()  + "license.lic";
            File file = new File(licenseFile);
            // A new empty file is created if none exists. The method returns false only when that
            // creation fails.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    logger.info("授权文件创建失败，请手动创建文件：" + licenseFile);
                    return false;
                }
            }
            logger.info("门店注册前授权信息：" + FileUtil.readUtf8String(file));
            logger.info("licenseJson：" + getBeforeEncrype(organizations));
            // getBeforeEncrype is called twice, once for the log and once for encryption. Both
            // calls build the same text from the same organization.
            String license = des.encrypt(getBeforeEncrype(organizations));
            logger.info("license：" + license);
            // 转换内容
            ConfUtil.licenseReplace(licenseFile, license);
            // The shared static in CacheServiceImpl is set to -1 right after the file content is
            // replaced.
            CacheServiceImpl.OMP_SCHEMA = -1;

            // 准备更新到授权表的数据
            Brand brand = brandDao.getOne();
            Map<String, Object> sysLicenseMap = new HashMap<>();
            sysLicenseMap.put("brandid", brand.getBrandid());
            sysLicenseMap.put("brandname", brand.getBrandname());
            sysLicenseMap.put("ognid", organizations.getOgnid());
            sysLicenseMap.put("ognno", organizations.getOgnno());
            sysLicenseMap.put("ognname", organizations.getOgnname());
            sysLicenseMap.put("license", license);
            sysLicenseMap.put("status", 0);
            sysLicenseMap.put("time", DateFormatThreadLocal.ymdhms.get().format(new Date()));

            List<Map<String, Object>> sysLicenses = new ArrayList<>();
            sysLicenses.add(sysLicenseMap);

            // Existing license rows are deleted before the batch insert, so the table is left
            // holding just this one row.
            syncDataToStoreDao.deleteLicense();
            //更新授权信息到指定表格
            syncDataToStoreDao.batchInsertLicense(sysLicenses);
        } catch (Exception e) {
            logger.info("授权文件创建失败：", e);
        }
        return true;
    }

    /**
     * The JSON is built by hand. ognid and ognfid are appended unquoted, so a null value becomes
     * the literal null. A null string field becomes the quoted text "null", because StringBuffer
     * appends null objects as "null". The remaining keys from "sites" onward are fixed values that
     * do not depend on the organization.
     */
    public static String getBeforeEncrype(Organizations organizations) {
        StringBuffer jsonStr = new StringBuffer();
        jsonStr.append("{");
        jsonStr.append("\"ognid\":");jsonStr.append(organizations.getOgnid());jsonStr.append(",");
        jsonStr.append("\"ognname\":\"");jsonStr.append(organizations.getOgnname());jsonStr.append("\",");
        jsonStr.append("\"ognadd\":\"");jsonStr.append(organizations.getOgnadd());jsonStr.append("\",");
        jsonStr.append("\"ognno\":\"");jsonStr.append(organizations.getOgnno());jsonStr.append("\",");
        jsonStr.append("\"ognguid\":\"");jsonStr.append(organizations.getOgnguid());jsonStr.append("\",");
        jsonStr.append("\"ogncontract\":\"");jsonStr.append(organizations.getOgncontract());jsonStr.append("\",");
        jsonStr.append("\"ogntel\":\"");jsonStr.append(organizations.getOgntel());jsonStr.append("\",");
        jsonStr.append("\"ognmobile\":\"");jsonStr.append(organizations.getOgnmobile());jsonStr.append("\",");
        jsonStr.append("\"sites\":");jsonStr.append(1);jsonStr.append(",");
        jsonStr.append("\"mudule\":\"1,2\",");
        jsonStr.append("\"ognfid\":");jsonStr.append(organizations.getMerchantglobalid());jsonStr.append(",");
        jsonStr.append("\"state\":");jsonStr.append(1);jsonStr.append(",");
        jsonStr.append("\"serverip\":\"127.0.0.1\",");
        jsonStr.append("\"validate\":\"2099-01-01\",");
        jsonStr.append("\"scheme\":\"http\",");
        jsonStr.append("\"OMP\":\"1\"}");
        return jsonStr.toString();
    }

    @Override
    public Map<String, String> getOmpMerchantId() {
        return organizationsDao.getOmpMerchantId();
    }
}
