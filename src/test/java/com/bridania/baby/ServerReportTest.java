package com.bridania.baby;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ReportServer;
import unnamed.CrashReporter;
import unnamed.LogUploader;

/** The report server of stubs/ receives the app's crash reports and its one-time log upload. */
@RunWith(RobolectricTestRunner.class)
public class ServerReportTest {
    private HttpServer server;
    private File received;
    private String base;

    @Before
    public void setUp() throws Exception {
        received = File.createTempFile("reports", ".txt");
        server = ReportServer.start("localhost", 0, received);
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        received.delete();
    }

    private String waitFor(String text) throws Exception {
        String got = "";
        for (int i = 0; i < 100 && !got.contains(text); i++) {
            Thread.sleep(50);
            got = new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8);
        }
        return got;
    }

    @Test
    public void crashReportArrives() throws Exception {
        CrashReporter.setup(RuntimeEnvironment.getApplication(), base + "/exceptions.jsp");
        CrashReporter.report(new IllegalStateException("boom in test"));
        String got = waitFor("boom in test");
        assertTrue(got, got.contains("/exceptions.jsp") && got.contains("IllegalStateException: boom in test"));
    }

    @Test
    public void logIsUploadedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = MyActivity.prefsFor(app);
        new LogUploader(false, app, prefs, base + "/log.jsp").run();
        String got = waitFor("/log.jsp");
        assertTrue(got, got.contains("/log.jsp"));
        assertNotEquals(0, prefs.getInt("log", 0));
    }
}
