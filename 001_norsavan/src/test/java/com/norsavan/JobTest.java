package com.norsavan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the job tests: the program as it starts (one Spring context shared by every test class),
 * its database, and the admin paths of the stand-ins of stubs/ (started by .ci/run, or by
 * `python3 stubs/servers.py`), where a test seeds outside data and reads what the program sent.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class JobTest {

    private static final String STUBS = "http://127.0.0.1:18080/__admin/";

    @Autowired
    protected JdbcTemplate jdbc;

    /** GET an admin path of the stand-ins, e.g. "requests?port=18080&path=/pzca/data/billSummary.do". */
    protected static Object stubGet(String path) throws IOException {
        return JSON.parse(call("GET", path, null));
    }

    /** POST a JSON body to an admin path of the stand-ins, e.g. "paid" or "seed/crm.member". */
    protected static JSONObject stubPost(String path, Object body) throws IOException {
        return JSON.parseObject(call("POST", path, JSON.toJSONString(body)));
    }

    /** PUT a text to an admin path of the stand-ins, e.g. "oss/bucket/key" (an object the OSS stand-in then serves). */
    protected static JSONObject stubPut(String path, String body) throws IOException {
        return JSON.parseObject(call("PUT", path, body));
    }

    private static String call(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(STUBS + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits up to 10 s for a result of what the program does on its other threads (listeners, sockets). */
    protected static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = check.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no result within 10 s");
    }
}
