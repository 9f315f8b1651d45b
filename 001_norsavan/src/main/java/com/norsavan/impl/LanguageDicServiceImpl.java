/*
 * Translates base data and message keys into the request's language. Base-data lookups read the
 * per-language map in CacheServiceImpl.i18nMaps under "cacheKey_dicid" once the multilingual
 * switch is on. Message keys resolve through a ResourceBundleMessageSource whose locale comes from
 * the "language" and "contury" entries of I18nThreadLocal. Response maps carry "code", "msg" and
 * "list", with "msg" a one-entry map from message key to arguments. messageSourceUtil turns that
 * map into text. Any key missing from the bundle falls back to plain text through
 * getMessageSourceException.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.common.I18nThreadLocal;
import com.norsavan.dao.LanguageDao;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Language;
import com.norsavan.model.LanguageJsonFile;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.annotation.Bean;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Service;

@Service
public class LanguageDicServiceImpl implements LanguageDicService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 底层语言数据格式：${cacheKey}_${dicId}
     */
    public final static String PAYMENT = "payment";
    /**
     * Each constant is used as the cacheKey prefix for baseDataTranslate, so DISHES with dicid 12
     * looks up "dishes_12".
     */
    public final static String DISHES = "dishes";
    public final static String DICTIONARY = "dictionary";
    public final static String TABLE = "table";
    public final static String BUSINESSLOC = "businessloc";
    public final static String TABLETYPE = "tabletype";
    public final static String REPORTCATEGORY = "reportcategory";
    public final static String PRACTICE = "practice";
    public final static String COSTDEPARTMENT = "costdepartment";
    public final static String DISCOUNTSCHEME = "discountscheme";
    public final static String MARKETINGPROGRAM = "marketingprogram";
    public final static String PRINTERDEVICE = "printerdevice";

    @Autowired
    private CacheService cacheService;

    @Autowired
    private LanguageDao languageDao;

    /**
     * Other methods here call messageSource() as a plain method, so each lookup builds a source
     * with these settings. Bundles resolve from the classpath base name i18n/pinzhi plus the
     * locale suffix, and loaded files are rechecked after 300 seconds.
     */
    @Bean
    public MessageSource messageSource() {
        ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        messageSource.setBundleClassLoader(LanguageDicService.class.getClassLoader());
        messageSource.setBasename("i18n.pinzhi");
        messageSource.setDefaultEncoding("utf8");
        messageSource.setCacheSeconds(300);
        return messageSource;
    }


    /**
     * Returns the common success shape: "code" "0", and a msg map whose only key is a message key
     * with null arguments. That is the form messageSourceUtil later resolves.
     */
    public Map<String, Object> getAll() {
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("code", "0");
        // The anonymous HashedMap subclass fills itself in an instance initializer; the null value
        // means the message takes no arguments.
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resMap.put("list", languageDao.getAll());
        return resMap;
    }

    /**
     * 底层数据多语言翻译
     *
     * @param cacheKey
     * @param dicid
     * @param originalData
     * @return
     */
    @Override
    public String baseDataTranslate(String cacheKey, int dicid, String originalData) {

        // 获得当前语言id
        int languageId = (int) I18nThreadLocal.get().get("language_id");

        // The "language_id" entry of the thread-local must already hold an Integer, because the
        // cast unboxes it directly.
        return translate(cacheKey,dicid,originalData,languageId);
    }

    /**
     * 底层数据多语言翻译
     *
     * @param languageId
     * @param cacheKey
     * @param dicid
     * @param originalData
     * @return
     */
    public String baseDataTranslate(int languageId, String cacheKey, int dicid, String originalData) {
        // Lets a caller pick the target language explicitly instead of reading it from the current
        // thread's I18nThreadLocal.
        return translate(cacheKey,dicid,originalData,languageId);
    }

    /**
     * Falls back to originalData in three cases, checked in order: the switch is off, the language
     * has no map, or the key has no usable value. Example: cacheKey "dishes", dicid 7, languageId
     * 2 reads i18nMaps.get(2).get("dishes_7"), and a value of "  " returns the original text.
     */
    private String translate(String cacheKey, int dicid, String originalData, int languageId) {

        // 底层多语言开关
        if (cacheService.getConfigure().getMultilingual() != 1) {
            // Only a multilingual value of exactly 1 enables translation; every other value
            // returns the data untouched.
            return originalData;
        }

        // 获取当前语言数据集
        Map<String, String> langMap = CacheServiceImpl.i18nMaps.get(languageId);
        if (langMap == null || langMap.size() == 0) {
            return originalData;
        }


        // 根据语言数据集获取翻译的数据
        String translations = langMap.get(cacheKey.concat("_").concat(String.valueOf(dicid)));
        // A translation made only of whitespace counts as missing, so blank dictionary rows never
        // hide the original text.
        if (translations == null || "".equals(translations.trim())) {
            return originalData;
        }


        // 返回翻译后数据
        return translations;
    }

    /**
     * 获取语言json配置
     * jsonfile：json标识
     *
     * @param reqMap
     * @return
     */
    public Map<String, Object> getJSON(Map<String, Object> reqMap) {
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        // The "jsonfile" entry must be present and numeric. A missing entry fails on toString, and
        // non-digits throw NumberFormatException from parseInt.
        List<Language> languageList = languageDao.getJSON(Integer.parseInt(reqMap.get("jsonfile").toString()));
        //处理后台原文json成List
        if (languageList != null && languageList.size() > 0) {
            for (Language language : languageList) {
                // Rows with an empty orgFile are passed through without an orglist.
                if (!StringUtils.isEmpty(language.getOrgFile())) {
                    List<LanguageJsonFile> languageJsonFiles = new ArrayList<>();
                    // fastjson returns a JSONObject for a top-level JSON object, and that object
                    // implements Map, so the stored text must be an object of key/value pairs.
                    Map<String, String> orgFileMap = (Map<String, String>) JSON.parse(language.getOrgFile());
                    for (String key : orgFileMap.keySet()) {
                        LanguageJsonFile languageJsonFile = new LanguageJsonFile();
                        languageJsonFile.setPropertyKey(key);
                        languageJsonFile.setPropertyValue(orgFileMap.get(key));
                        languageJsonFiles.add(languageJsonFile);
                    }
                    // Moving the pairs into orglist and blanking orgFile keeps the response from
                    // carrying the same content twice.
                    language.setOrglist(languageJsonFiles);
                    language.setOrgFile("");
                }
            }
        }
        resMap.put("list", languageList);
        return resMap;
    }

    /**
     * MessageSourceUtil
     *
     * @param resMap
     * @return
     */
    @Override
    public Map<String, Object> messageSourceUtil(String method, Map<String, Object> resMap) {
        // A null or empty-string msg is returned unchanged. Otherwise msg must be a Map, and only
        // its first entry is read: the key is the message key and the value is an Object[] of
        // arguments or null.
        if (!Objects.isNull(resMap.get("msg")) && !Objects.equals(resMap.get("msg"), "")) {
            String key = "";
            Object[] o = new Object[0];
            try {
                // An empty msg map makes next() throw, which the generic catch handles while key
                // is still "", so msg becomes "".
                Map.Entry<String, Object> mapEntry = ((Map<String, Object>) resMap.get("msg")).entrySet().iterator().next();
                key = mapEntry.getKey();
                if (mapEntry.getValue() != null) {
                    o = (Object[]) mapEntry.getValue();
                }
                //1.简单参数取值
                resMap.put("msg", messageSource().getMessage(key.replace(" ", ""), o, new Locale(I18nThreadLocal.get().get("language").toString(), I18nThreadLocal.get().get("contury").toString())));
            } catch (NoSuchMessageException | MissingResourceException x) {
                // getSnKey calls skip the missing-key log; callers may pass no method (null).
                if (!"getSnKey".equals(method))
                    getMessageSourceException(key, x);
                // When the bundle lacks the key, the key itself becomes the text: "{0}", "{1}" and
                // "{2}" become "%s" for String.format. For example, "Notclosedshift:{0}" with args
                // {"01-Front"} gives "Notclosedshift:01-Front". Placeholders from "{3}" up stay
                // literal, and surplus arguments are ignored by String.format.
                String transKey = key.replace("{0}", "%s").replace("{1}", "%s").replace("{2}", "%s");//2.复杂动态参数取值
                // Without arguments the key is returned as written, placeholders included.
                if (o == null || o.length == 0) {
                    resMap.put("msg", key);
                } else {
                    switch (o.length) {
                        case 1:
                            resMap.put("msg", String.format(transKey, o[0]));
                            break;
                        case 2:
                            resMap.put("msg", String.format(transKey, o[0], o[1]));
                            break;
                        case 3:
                            resMap.put("msg", String.format(transKey, o[0], o[1], o[2]));
                            break;
                        default:
                            resMap.put("msg", String.format(transKey, o));
                            break;
                    }
                }
            } catch (Exception e) {
                logger.info("接口返回---------[{}]", JSON.toJSONString(resMap));
                logger.info("-----------解析多语言失败-----------", e);
                // Reached for other runtime failures, such as msg not being a Map or its value not
                // being an Object[]. The message then falls back to the key read so far.
                resMap.put("msg", String.format(key));
            }
            return resMap;
        } else {
            return resMap;
        }
    }

    /**
     * 按当前语言获取属性名称
     *
     * @param propertyKey
     * @param propertyValue
     * @return
     */
    @Override
    public String getMessageSourceName(String propertyKey, String propertyValue) {
        /**
         * 标签名称定制(服务费)
         */
        if (propertyKey.equals("Teacharge")) {
            // A brand parameter overrides the label when it is non-empty: value3 for "Teacharge",
            // value4 for "Servicecharge". Otherwise the normal bundle lookup below runs.
            Brandparameterset brandparameterset = cacheService.getBrandparameterset();
            if (brandparameterset != null && !StringUtils.isEmpty(brandparameterset.getValue3())) {
                return brandparameterset.getValue3();
            }
        }
        if (propertyKey.equals("Servicecharge")) {
            Brandparameterset brandparameterset = cacheService.getBrandparameterset();
            if (brandparameterset != null && !StringUtils.isEmpty(brandparameterset.getValue4())) {
                return brandparameterset.getValue4();
            }
        }
        try {
            return messageSource().getMessage(propertyKey, null, new Locale(I18nThreadLocal.get().get("language").toString(), I18nThreadLocal.get().get("contury").toString()));
        } catch (NoSuchMessageException | MissingResourceException x) {
            // On a missing key this overload returns the caller's propertyValue, not the key.
            return getMessageSourceException(propertyValue, x);
        }
    }

    /**
     * 按当前语言获取带参数的属性名称
     *
     * @param propertyKey
     * @param values
     * @param propertyValue
     * @return
     */
    public String getMessageSourceName(String propertyKey, Object[] values, String propertyValue) {
        try {
            return messageSource().getMessage(propertyKey, values, new Locale(I18nThreadLocal.get().get("language").toString(), I18nThreadLocal.get().get("contury").toString()));
        } catch (NoSuchMessageException | MissingResourceException x) {
            // Unlike the two-argument overload, a missing key here returns propertyKey itself.
            return getMessageSourceException(propertyKey, x);
        }
    }

    /**
     * 打印小票专用实现类
     *
     * @param language
     * @param contury
     * @param key
     * @return
     */
    @Override
    public String getMessageSourceNameForPrint(String language, String contury, String key) {
        // The locale comes from the arguments rather than I18nThreadLocal, so receipts can be
        // rendered in a language other than the request's.
        try {
            return messageSource().getMessage(key, null, new Locale(language, contury));
        } catch (NoSuchMessageException | MissingResourceException x) {
            return getMessageSourceException(key, x);
        }
    }

    /**
     * 错误处理
     *
     * @param key
     * @param x
     * @return
     */
    private String getMessageSourceException(String key, RuntimeException x) {
        // Returns its key argument unchanged, so each caller decides the fallback text by what it
        // passes in.
        logger.info("[{}]----{}:{} ", "ERROR", "i18n-properties file error", x.getMessage());
        if (x instanceof NoSuchMessageException) {
            logger.info("未定义[{}]语言的国际化资源属性", key);
        }
        return key;
    }
}
