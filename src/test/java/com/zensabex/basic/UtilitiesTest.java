package com.zensabex.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.zensabex.basic.encrypt.HzxHex;
import com.zensabex.basic.http.HttpSnyc;
import com.zensabex.utils.LogUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void hexBothWays() {
        byte[] bytes = {0, 31, -118, 127, -1};
        assertEquals("001F8A7FFF", HzxHex.ToHexString(bytes));
        assertArrayEquals(bytes, HzxHex.HexStringToString("001F8A7FFF"));
        assertEquals("", HzxHex.ToHexString(new byte[0]));
        assertNull(HzxHex.ToHexString(null));
        assertNull(HzxHex.HexStringToString("1F8"));
    }

    @Test
    public void httpSnycSendsTheRequestOffTheCallersThread() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CompletableFuture<String> received = new CompletableFuture<>();
        server.createContext("/", exchange -> {
            received.complete(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            HttpSnyc request = new HttpSnyc("http://localhost:" + server.getAddress().getPort() + "/log", "POST", "a=1&b=%E4%BD%A0");
            request.start();
            assertNotEquals(Thread.currentThread(), request);
            assertEquals("POST a=1&b=%E4%BD%A0", received.get(10, TimeUnit.SECONDS));
            request.join(10000);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void logUtilsWritesEachKindToTheLog() {
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        bundle.putString("gone", null);
        LogUtils.log("T", new Intent("act").putExtra("n", 1));
        LogUtils.log("T", bundle);
        LogUtils.log("T", new StringBuilder("text"));
        LogUtils.log("T", Collections.singletonMap("x", 2));
        List<String> logged = ShadowLog.getLogsForTag("T").stream().map(item -> item.msg).collect(Collectors.toList());
        assertEquals(4, logged.size());
        assertEquals(true, logged.get(0).contains("action = act") && logged.get(0).contains("n=1"));
        assertEquals("bundle = {k=v}", logged.get(1));
        assertEquals("text", logged.get(2));
        assertEquals("{\"x\":2}", logged.get(3));
    }
}
