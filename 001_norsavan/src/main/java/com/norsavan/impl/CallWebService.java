package com.norsavan.impl;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts a SOAP 1.2 envelope to a property (mall) web service. The address is the one the caller
 * passes, read from the store's property settings row.
 */
public class CallWebService {

    private static Logger logger = LoggerFactory.getLogger(CallWebService.class);

    /**
     * Sends xml as the request body, in the charset its XML declaration names (UTF-8 without
     * one), with the SOAP 1.2 content type carrying that charset and soapAction, and returns the
     * reply body as it came, fault replies included. I/O failures are logged and rethrown, so
     * callers see them. Timeouts: 10000 ms to connect and to read, 1000 ms to obtain a connection.
     */
    public static String doPostSoap(String postUrl, String xml, String soapAction) throws IOException {
        CloseableHttpClient httpClient = null;
        try {
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(10000)
                    .setConnectionRequestTimeout(1000)
                    .setSocketTimeout(10000)
                    .build();
            httpClient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(postUrl);
            // 报文按其 XML 声明的编码发送（如 utf-16），没有声明时用 UTF-8
            Matcher declared = Pattern.compile("^<\\?xml[^>]*encoding=\"([^\"]+)\"").matcher(xml);
            Charset charset = declared.find() ? Charset.forName(declared.group(1)) : Consts.UTF_8;
            StringEntity stringEntity = new StringEntity(xml, charset);
            // SOAP 1.2 带 action 的内容类型，同时带上 SOAPAction 头
            stringEntity.setContentType("application/soap+xml;charset=" + charset.name() + ";action=\"" + soapAction + "\"");
            httpPost.setHeader("SOAPAction", soapAction);
            httpPost.setEntity(stringEntity);
            httpPost.setConfig(requestConfig);
            HttpResponse response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity(), Consts.UTF_8);
            logger.info("调用WebService[{}]返回：{}", soapAction, result);
            return result;
        } catch (IOException ex) {
            logger.info("调用WebService[" + soapAction + "]失败：" + ex.getMessage(), ex);
            throw ex;
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (IOException e) {
                    logger.info(e.getMessage(), e);
                }
            }
        }
    }
}
