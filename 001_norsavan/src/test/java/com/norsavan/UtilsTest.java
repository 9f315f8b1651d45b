/*
 * Unit tests without Spring. One checks month lengths from Utils.getMaxDayByYearMonth. Two call
 * the private static pointDownload of both Utils and UpgradeApiServiceImpl by reflection, against
 * a port on 127.0.0.1. The first download test uses a port with nothing listening. The second uses
 * a JDK HttpServer that answers 200 with the whole ten-byte file.
 */
package com.norsavan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.common.Utils;
import com.norsavan.impl.UpgradeApiServiceImpl;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Helpers of Utils, and the resumed download of an upgrade package (Utils.downloadNet and
 * UpgradeApiServiceImpl share it), run against a port on this machine.
 */
class UtilsTest {

    /**
     * JUnit creates a fresh temporary directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /** Resumes the download of url into file with the private pointDownload of the class. */
    private static Object resume(Class<?> type, String url, Path file) throws Exception {
        // Called as static, with null as the receiver, passing the url, the file path and 0 as the
        // int argument.
        Method m = type.getDeclaredMethod("pointDownload", String.class, String.class, int.class);
        m.setAccessible(true);
        return m.invoke(null, url, file.toString(), 0);
    }

    @Test
    void daysOfAMonth() {
        assertEquals(28, Utils.getMaxDayByYearMonth(2023, 2));
        assertEquals(29, Utils.getMaxDayByYearMonth(2024, 2));
        assertEquals(30, Utils.getMaxDayByYearMonth(2023, 4));
        assertEquals(31, Utils.getMaxDayByYearMonth(2023, 12));
    }

    @Test
    void resumeGivesUpWhileTheServerIsDown() throws Exception {
        int port;
        // Binding port 0 takes a free port from the system; closing the socket at once leaves
        // nothing listening there, so connections are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/update.zip";
        resume(Utils.class, url, dir.resolve("a.zip"));
        // Utils reports the failure by setting its static downloadUpdatePackStatus to 2, while
        // UpgradeApiServiceImpl's method returns 1.
        assertEquals(2, Utils.downloadUpdatePackStatus);
        assertEquals(1, resume(UpgradeApiServiceImpl.class, url, dir.resolve("b.zip")));
    }

    @Test
    void resumeStartsOverWhenTheServerSendsTheWholeFile() throws Exception {
        byte[] whole = "0123456789".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The handler ignores any Range header and always answers 200 with all ten bytes.
            x.sendResponseHeaders(200, whole.length);
            x.getResponseBody().write(whole);
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.zip";
            for (Class<?> type : new Class<?>[] {Utils.class, UpgradeApiServiceImpl.class}) {
                // The file already holds the first five bytes. Afterwards it must hold exactly the
                // ten bytes and not "01234" followed by the whole file, so a 200 reply makes the
                // download start over.
                Path file = Files.write(dir.resolve(type.getSimpleName()), "01234".getBytes(StandardCharsets.UTF_8));
                resume(type, url, file);
                assertEquals("0123456789", Files.readString(file), type.getSimpleName());
            }
        } finally {
            server.stop(0);
        }
    }
}
