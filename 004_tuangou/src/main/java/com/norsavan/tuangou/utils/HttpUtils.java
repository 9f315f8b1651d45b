/*
 * Sends the group-buying interface's HTTP calls: doGet puts the parameters in the URL query,
 * doPost sends them as a UTF-8 form, and both pass through execute. Execute applies the shared
 * timeouts and returns the response body as a string.
 */
package com.norsavan.tuangou.utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 团购接口的HTTP请求: 参数以 key=value 的形式, get放在问号后面, post放在表单里
 */
public class HttpUtils {
    private static final String CHARSET = "UTF-8";
    /**
     * Connect timeout is 10 000 ms and socket read timeout is 30 000 ms, applied to every request.
     */
    private static final RequestConfig CONFIG = RequestConfig.custom()
            .setConnectTimeout(10000).setSocketTimeout(30000).build();

    /**
     * URIBuilder encodes each pair into the query and keeps any query already in the URL.
     */
    public static String doGet(String url, Map<String, String> params) throws IOException, URISyntaxException {
        URIBuilder builder = new URIBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParameter(entry.getKey(), entry.getValue());
        }
        return execute(new HttpGet(builder.build()));
    }

    public static String doPost(String url, Map<String, String> params) throws IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        HttpPost post = new HttpPost(url);
        // The form entity is encoded as UTF-8.
        post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
        return execute(post);
    }

    private static String execute(HttpRequestBase request) throws IOException {
        request.setConfig(CONFIG);
        // A new client is created for each call, and try-with-resources closes both the response
        // and the client. The HTTP status is not checked, so an error page comes back as the body.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            return EntityUtils.toString(response.getEntity(), CHARSET);
        }
    }
}
