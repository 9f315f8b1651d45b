/*
 * Static helpers that send a single HTTP GET or POST through Apache HttpClient. Each call creates
 * its own default client and closes it in a finally block, so no connection state carries over
 * between calls. The variants differ in body type (URL-encoded UTF-8 form or JSON), in timeouts
 * (given in milliseconds), and in how failures reach the caller: printed to stdout, logged,
 * returned as null, or rethrown. The only shared state is the static logger.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtils {

    /**
     * Only some methods log through this logger; the others print stack traces to standard error.
     */
    private static Logger logger = LoggerFactory.getLogger(HttpClientUtils.class);

    /**
     * Prints the status code and body text to standard output and returns nothing. Callers cannot
     * see a failure, because IOException is only printed.
     */
    public static void get (String url){
        CloseableHttpClient httpClient = null;
        try {
            httpClient = HttpClients.createDefault();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            System.out.println("statusCode:"+response.getStatusLine().getStatusCode());
            System.out.println(EntityUtils.toString(response.getEntity()));
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the response body as a JSON object and returns String.valueOf its "code" entry. A
     * body of {"code":0} gives "0". A body without "code" gives the string "null", and an
     * IOException gives null.
     */
    public static String toGet(String url) {
        ObjectMapper obj = new ObjectMapper();
        CloseableHttpClient httpClient = null;
        String code = "";
        try {
            httpClient = HttpClients.createDefault();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            InputStream in = response.getEntity().getContent();
            Map<String, Object> map = new HashMap<>();
            // map.getClass() is HashMap, so Jackson binds the JSON object into a new HashMap and
            // the empty one above is discarded. A body that is not a JSON object raises a Jackson
            // exception, which is an IOException and is handled by the catch below.
            map = obj.readValue(in, map.getClass());
            code = String.valueOf(map.get("code"));
        } catch (IOException e) {
            e.printStackTrace();
            code = null;
        }finally {
            // the result is decided here, after closing the client
            try {
                httpClient.close();
                // Because this return sits in finally, it also discards any runtime exception
                // thrown in the try. If that happens before the "code" entry is read, the caller
                // gets "" rather than null.
                return code;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sends the map as a UTF-8 form and ignores the response. parameters must be non-null, since
     * keySet is called on it without a check.
     */
    public static void post (String url, Map<String,String> parameters){
        CloseableHttpClient httpClient = null;
        try {
            httpClient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> formparams = new ArrayList<>();
            Set<String> keySet = parameters.keySet();
            for(String key : keySet) {
                formparams.add(new BasicNameValuePair(key, parameters.get(key)));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
            httpClient.execute(httpPost);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a JSON body and returns the response text. IOException is logged and then rethrown,
     * which makes this the only variant where callers see the failure.
     */
    public static String post(String url, String json) throws IOException{
        CloseableHttpClient httpClient = null;
        try{
            RequestConfig.Builder builder = RequestConfig.custom();
            // Connecting and reading may each take up to 10 s; getting a connection from the
            // client's pool may take up to 1 s.
            builder.setConnectTimeout(10000)
                    .setConnectionRequestTimeout(1000)
                    .setSocketTimeout(10000);
            RequestConfig requestConfig = builder.build();
            httpClient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);//创建httpPost
            StringEntity stringEntity = new StringEntity(json,Consts.UTF_8);
            stringEntity.setContentType("application/json;charset=UTF-8");
            httpPost.setEntity(stringEntity);
            httpPost.setConfig(requestConfig);
            HttpResponse response = httpClient.execute(httpPost);//执行请求
            String res = EntityUtils.toString(response.getEntity());
            return res;
        }catch (IOException ex){
            logger.info(ex.getMessage(),ex);
            throw ex;
        }finally {
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a form POST with 30 s connect and read timeouts and returns the body text. Null
     * parameters send the POST with no body. Any Exception is caught and logged, so callers get
     * null on failure.
     */
    public static String toPost(String url,Map<String,String> parameters) {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        //调用API的返回数据
        String result = null;
        try {
            RequestConfig.Builder builder = RequestConfig.custom();
            builder.setConnectTimeout(30000)
                    .setConnectionRequestTimeout(1000)
                    .setSocketTimeout(30000);
            RequestConfig requestConfig = builder.build();
            HttpPost httpPost = new HttpPost(url);
            if (null != parameters) {
                List<NameValuePair> formparams = new ArrayList<>();
                Set<String> keySet = parameters.keySet();
                for (String key : keySet) {
                    formparams.add(new BasicNameValuePair(key, parameters.get(key)));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
            }
            httpPost.setConfig(requestConfig);
            // 记录响应信息
            HttpResponse response = httpClient.execute(httpPost);
            // result is set only after the whole body has been read, so a failure at any earlier
            // point leaves it null.
            result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            logger.info("http请求异常", e);
        } finally {
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends a JSON POST and closes both the response and the client. It returns null when the
     * request fails, and also when closing fails, because the return in finally replaces the body
     * text already returned by the try.
     */
    public static String toPost(String url,String json){
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try{
            RequestConfig.Builder builder = RequestConfig.custom();
            builder.setConnectTimeout(10000)
                    .setConnectionRequestTimeout(1000)
                    .setSocketTimeout(10000);
            RequestConfig requestConfig = builder.build();
            httpClient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);//创建httpPost
            StringEntity stringEntity = new StringEntity(json,Consts.UTF_8);
            stringEntity.setContentType("application/json;charset=UTF-8");
            httpPost.setEntity(stringEntity);
            httpPost.setConfig(requestConfig);
            response = httpClient.execute(httpPost);//执行请求
            String result = EntityUtils.toString(response.getEntity());
            // toString has already read the entity; consume makes sure its stream is released
            // before the response is closed.
            EntityUtils.consume(response.getEntity());
            return result;
        }catch (IOException ex){
            ex.printStackTrace();
            return null;
        }finally {
            try {
                if (response != null) {
                    response.close();
                }
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * timeOut is applied to both connect and read. HttpClient treats 0 as no timeout, and no
     * pool-wait timeout is set here.
     */
    public static String toGet(String url,int timeOut) {
        CloseableHttpClient httpClient = null;
        String result = null;
        try {
            httpClient = HttpClients.createDefault();
            HttpGet httpGet = new HttpGet(url);
            RequestConfig.Builder builder = RequestConfig.custom();
            builder.setConnectTimeout(timeOut).setSocketTimeout(timeOut);
            httpGet.setConfig(builder.build());
            HttpResponse response = httpClient.execute(httpGet);
            result = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            logger.info(e.getMessage(), e);
        }finally {
            try {
                httpClient.close();
            } catch (Exception e) {
                // Closing is guarded by catch Exception, unlike the other methods, which catch
                // IOException only.
                logger.info(e.getMessage(), e);
            }
            // the result is returned even when an unexpected error occurred
            return result;
        }
    }

    /**
     * Same as the 30 s form POST, but with a caller-given connect and read timeout.
     * SocketTimeoutException must be caught before IOException because it is a subclass; the three
     * catches differ only in the log message, and each leaves result null.
     */
    public static String toPost(String url, Map<String,String> parameters,int timeout) {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        String result = null;
        try {
            RequestConfig.Builder builder = RequestConfig.custom();
            builder.setConnectTimeout(timeout)
                    .setConnectionRequestTimeout(1000)
                    .setSocketTimeout(timeout);
            RequestConfig requestConfig = builder.build();
            HttpPost httpPost = new HttpPost(url);
            if (null != parameters) {
                List<NameValuePair> formparams = new ArrayList<>();
                Set<String> keySet = parameters.keySet();
                for(String key : keySet) {
                    formparams.add(new BasicNameValuePair(key, parameters.get(key)));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
            }
            httpPost.setConfig(requestConfig);
            // 记录响应信息
            HttpResponse response = httpClient.execute(httpPost);
            result = EntityUtils.toString(response.getEntity());
        } catch (SocketTimeoutException se) {
            logger.info("http请求异常，接口调用超时", se);
        } catch (ClientProtocolException e) {
            logger.info("http请求异常", e);
        } catch (IOException e) {
            logger.info("http请求异常", e);
        } finally {
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
