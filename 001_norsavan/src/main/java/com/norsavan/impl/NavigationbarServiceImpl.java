/*
 * Saves and loads the POS navigation-bar layout. setNavigationbar turns two comma-separated code
 * lists into Navigationbar rows, with type 1 for the first bar and type 2 for the "more" bar, each
 * sorted by position. Depending on sync.data.type, it either posts the layout to the web service
 * and then writes it locally, or, for chain organizations, writes it locally and then uploads it
 * as JSON to an OSS bucket. getNavigationbar reads the rows back into the two lists. Results are
 * maps holding a string code ("0" on success) and a msg map whose single key is the message text.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.PutObjectRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.norsavan.common.BaseModelInfo;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.NavigationbarDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.model.Navigationbar;
import com.norsavan.model.Organizations;
import com.norsavan.model.ThirdMorgInfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.NavigationbarService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NavigationbarServiceImpl implements NavigationbarService {
    Logger log = LoggerFactory.getLogger(NavigationbarServiceImpl.class);
    @Autowired
    private CacheService cacheService;
    @Autowired
    private NavigationbarDao navigationbarDao;
    @Autowired
    private BaseModelInfo baseModelInfo;
    @Autowired
    private OrganizationsDao organizationsDao;
    /**
     * Static lock guarding handleFlag; because it is static, every instance in the JVM shares it.
     */
    private static Object syncObj = new Object();
    /**
     * True while a save is in progress; a concurrent caller that finds it set gets code "1" at
     * once instead of waiting.
     */
    private static boolean handleFlag = false;

    /**
     * 功能描述:
     *      设置导航栏
     */
    @Override
    public Map<String, Object> setNavigationbar(Map<String,Object> reqMap) {
        Map<String,Object> resultMap=new HashMap<>();
        //避免并发操作导致数据重复
        synchronized (syncObj){
            // Only the check-and-set runs under the lock; the save itself runs outside it, so the
            // flag, not the monitor, keeps saves from overlapping.
            if(handleFlag){
                resultMap.put("code", "1"); resultMap.put("msg", new HashedMap(){{this.put("Thesystemisbusy,pleasetryagain",null);}});
                return resultMap;
            }
            handleFlag=true;
        }
        // Success is assumed up front; later branches replace or overwrite this map when something
        // fails.
        resultMap.put("code", "0"); resultMap.put("msg", new HashedMap(){{this.put("Successfuloperation!",null);}});
        // A missing key becomes an empty string, which skips the matching parse loop below.
        String firstBars = reqMap.get("firstBars")==null ? "" : reqMap.get("firstBars").toString();
        log.info("获取到POS传入一级导航栏设置值：{}",firstBars);
        String moreBars = reqMap.get("moreBars")==null ? "" : reqMap.get("moreBars").toString();
        log.info("获取到POS传入更多导航栏设置值：{}",moreBars);
        List<Navigationbar> navigationbars = new ArrayList<>();
        Organizations organizations = cacheService.getOrganizations();
        try {
            if(!Utils.isNullOrEmpty(firstBars)){
                String[] split =firstBars.split(",");
                for(int i=0;i<split.length;i++){
                    Navigationbar bar = new Navigationbar();
                    // Each element must be an integer: "1,,2" yields an empty element, and
                    // parseInt throws NumberFormatException, which leaves the method after the
                    // finally block has reset the flag.
                    bar.setCode(Integer.parseInt(split[i]));
                    bar.setType(1);
                    // Sort is the 1-based position within its own list, so "5,3" gives code 5 sort
                    // 1 and code 3 sort 2; the more list restarts at 1 with type 2.
                    bar.setSort(i+1);
                    navigationbars.add(bar);
                }
            }
            if(!Utils.isNullOrEmpty(moreBars)){
                String[] split = moreBars.split(",");
                for(int i=0;i<split.length;i++){
                    Navigationbar bar = new Navigationbar();
                    bar.setCode(Integer.parseInt(split[i]));
                    bar.setType(2);
                    bar.setSort(i+1);
                    navigationbars.add(bar);
                }
            }
            if(!Utils.isListNull(navigationbars)){
                int rows=0;
                // Defaults to "web"; any value other than "web" or "oss" stores nothing, so rows
                // stays 0 and the result becomes a failure further down.
                String syncDataType = ConfUtil.getString("sync.data.type", "web");
                Map<String,Object> barMap = new HashMap<>();
                barMap.put("ognid",organizations.getOgnid());
                // The payload fixes ognnavnum at 11 and carries the raw request strings, not the
                // parsed rows.
                barMap.put("ognnavnum",11);
                barMap.put("firstsort",firstBars);
                barMap.put("secondsort",moreBars);
                switch (syncDataType){
                    case "web":
                        //同步到web服务器，成功之后写入本地数据库
                        resultMap = setBarToCloud(JSON.toJSONString(barMap));
                        if("0".equals(resultMap.get("code"))){
                            rows = navigationbarDao.setNavigationbar(navigationbars);
                        }else{
                            // This early return still passes through the finally block, so
                            // handleFlag is cleared.
                            return resultMap;
                        }
                        break;
                    case "oss":
                        //判断是连锁模式还是普通模式
                        if(cacheService.getOmpSchema() == 0){
                            //直接同步到web服务器，成功之后写入本地数据库
                            resultMap = setBarToCloud(JSON.toJSONString(barMap));
                            if("0".equals(resultMap.get("code"))){
                                rows = navigationbarDao.setNavigationbar(navigationbars);
                            }else{
                                return resultMap;
                            }
                            break;
                        }
                        //连锁机构，先写入数据库，再同步到oss
                        rows=navigationbarDao.setNavigationbar(navigationbars);
                        try{
                            uploadOssNavigationbar(navigationbars);
                        }catch (RuntimeException e){
                            resultMap.put("code", "1"); resultMap.put("msg", new HashedMap(){{this.put("Operationfailed",null);}});
                            return resultMap;
                        }
                        break;
                    default:
                        break;
                }
                //本地写入失败时返回失败
                if(rows<=0){
                    resultMap.put("code", "1"); resultMap.put("msg", new HashedMap(){{this.put("Operationfailed",null);}});
                }
            }
        }finally {
            // Resetting under the same lock makes the cleared flag visible to the next caller's
            // check; it runs on every exit, including returns and exceptions.
            synchronized (syncObj) {
                handleFlag = false;
            }
        }
        return resultMap;
    }

    /**
     * 上传oss（连锁模式）
     */
    private void uploadOssNavigationbar(List<Navigationbar> navigationbars) {
        // A new client is built on each upload, from configuration keys with fallback values.
        OSS ossClient = new OSSClientBuilder().build(
                ConfUtil.getString("omp.oss.endpoint", "oss-cn-beijing-internal.aliyuncs.com"),
                ConfUtil.getString("omp.oss.access-key-id", "oss-cn-beijing-internal.aliyuncs.com"),
                ConfUtil.getString("omp.oss.access-key-secret", "YOUR_OSS_ACCESS_KEY_SECRET"));
        try{
            ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();
            // Without third-party merchant info nothing is uploaded and no exception is thrown, so
            // setNavigationbar reports success.
            if(thirdMorgInfo != null){
                String tenancyId = thirdMorgInfo.getMerchantid();
                String brandId = thirdMorgInfo.getThirdbrandid();
                String shopId = thirdMorgInfo.getThridognid();
                //格式化json数据
                Map<String,Object> map = new HashMap<>();
                map.put("navigationbar",navigationbars);
                // fastjson serializes the object body as {"navigationbar": [...]}, holding the
                // rows exactly as setNavigationbar built them.
                String json = JSONObject.toJSONString(map);
                // MessageFormat fills placeholders {0}, {1} and {2} in the configured path with
                // the merchant, brand and shop ids, in that order.
                String path = MessageFormat.format(baseModelInfo.getNavigationbarPath(), tenancyId,brandId,shopId);
                PutObjectRequest putObjectRequest =new PutObjectRequest(ConfUtil.getString("omp.oss.bucket.profiles", "profiles-omp-pro"), path, new ByteArrayInputStream(json.getBytes("utf-8")));
                ossClient.putObject(putObjectRequest);
                ossClient.shutdown();
            }
        }catch (Exception e){
            // Every failure, including the checked exception from getBytes, is logged and rethrown
            // unchecked so the caller can turn it into a failure result.
            log.info("oss上传导航栏失败:{}",e);
            ossClient.shutdown();
            throw new RuntimeException(e);
        }finally {
            ossClient.shutdown();
        }
    }




    /**
     * 保存数据到web
     */
    private Map<String,Object> setBarToCloud(String postStr) {
        String url = PathUtil.getWebUrl();
        Map<String,Object> resultMap=new HashMap<>();
        ObjectMapper mapper = new ObjectMapper();
        HttpResponse response =null;//response响应模型
        CloseableHttpClient httpClient = HttpClientUtils.suitChannels();
        String msg = "导航栏保存功能，";
        try{
            // Plain concatenation, so the web URL must already end where the endpoint path can be
            // appended.
            String apiUrl = url+"functionpanel/setNavigator.do";
            HttpPost httpPost = new HttpPost(apiUrl);
            StringEntity stringEntity = new StringEntity(postStr, Consts.UTF_8);
            stringEntity.setContentType("application/json;charset=UTF-8");
            httpPost.setEntity(stringEntity);
            response = httpClient.execute(httpPost);
            // Any status other than 200 gives code "0202" without reading the body.
            if(!"200".equals(String.valueOf(response.getStatusLine().getStatusCode()))){
                log.info(msg+"云端接口返回数据："+"上传数据失败-云服务未响应");
                resultMap.put("code", "0202");
                resultMap.put("msg", new HashedMap(){{
                    this.put("Uploaddatafailed-cloudserviceisnotresponding",null);
                }});
                return resultMap;
            }else {
                InputStream in = response.getEntity().getContent();
                Map<String,Object> responseMap = new HashMap<String,Object>();
                // Jackson parses the body as a JSON object into a map; a malformed body raises an
                // IOException, which the catch below handles.
                responseMap = (Map) mapper.readValue(in, responseMap.getClass());
                log.info(msg+"云端接口返回数据："+responseMap);
                // Only a code whose string form is "0" counts as success; any other code maps to
                // "1".
                if("0".equals(responseMap.get("code").toString())){
                    resultMap.put("code", "0");
                    resultMap.put("msg", new HashedMap(){{
                        this.put("Successfuloperation!",null);
                    }});
                    resultMap.put("list",responseMap.get("list"));
                }else{
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap(){{
                        this.put("Operationfailed",null);
                    }});
                }
            }
        }catch (IOException e){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{
                this.put("Operationfailed",null);
            }});
            log.info(msg+"出错："+e.getMessage(), e);
        }finally {
            try {
                if (httpClient != null) { //关闭连接
                    httpClient.close();
                }
            }catch (IOException e){
                log.info(msg+"出错："+e.getMessage(), e);
                // A failure while closing the client replaces whatever result was built, even a
                // success, with code "1".
                resultMap.put("code", "1"); resultMap.put("msg", new HashedMap(){{
                    this.put("1",null);
                }});
                return resultMap;
            }
        }
        return resultMap;
    }

    /**
     * 功能描述:
     *      加载导航栏设置和顺序
     */
    @Override
    public Map<String, Object> getNavigationbar(Map<String, Object> reqMap) {
        Map<String,Object> resultMap=new HashMap<>();
        resultMap.put("code", "0"); resultMap.put("msg", new HashedMap(){{this.put("Successfuloperation!",null);}});
        // Any non-zero organization schema collapses to 1, so the DAO is always queried with 0 or
        // 1.
        int schema = cacheService.getOmpSchema() != 0 ? 1:0;    //获取机构模式
        List<Navigationbar> navigationbarList = navigationbarDao.getNavigationbar(schema);
        // List.remove(Object) drops only the first null element, if there is one.
        navigationbarList.remove(null);
        List<Integer> firstBarList = new ArrayList<>();
        List<Integer> moreBarLsit = new ArrayList<>();
        String firstBars="";
        String moreBars="";
        if(!Utils.isListNull(navigationbarList)){
            for(Navigationbar navigationbar:navigationbarList){
                // Type 1 rows go to the first bar; every other type, not only 2, goes to the more
                // bar, in the order the DAO returned them.
                if(navigationbar.getType()==1){
                    firstBarList.add(navigationbar.getCode());
                    continue;
                }else{
                    moreBarLsit.add(navigationbar.getCode());
                }
            }
        }else{
            //没有返回值时，给默认的值
            firstBars = cacheService.getOmpSchema() != 0 ? "1,2,3,4,5,6,7,8,9,10" : "1,2,3,4,5,6,7,8,9,11";
        }
        if(!Utils.isListNull(firstBarList)){
            // Rows with codes [3,1,2] give "3,1,2", the same format that setNavigationbar accepts.
            firstBars = Joiner.on(",").join(firstBarList);
        }
        if(!Utils.isListNull(moreBarLsit)){
            moreBars=Joiner.on(",").join(moreBarLsit);
        }
        log.info("获取到一级导航栏设置值：{}",firstBars);
        log.info("获取到更多导航栏设置值：{}",moreBars);
        resultMap.put("firstBars",firstBars);
        resultMap.put("moreBars",moreBars);
        return resultMap;
    }
}
