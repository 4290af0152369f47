/*
 * Checks that AnrProxy, once started, notices a main thread held busy, passes an ANRError to its
 * callback and writes a trace file named crashhunter.anr into the folder that
 * InitProxy.sUploadFilePath names.
 */
package com.netease.androidcrashhandler.anr;

import static org.junit.Assert.assertTrue;

import com.github.anrwatchdog.ANRError;
import com.netease.androidcrashhandler.init.InitProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnrProxyTest {
    @Test
    public void blockedMainThreadWritesTraceAndCallsBack() throws Exception {
        File folder = Files.createTempDirectory("crash").toFile();
        // Points the trace file's folder at a fresh temporary directory, so the read at the end
        // finds only this run's file.
        InitProxy.sUploadFilePath = folder.getPath();
        // A one-slot array lets the lambda store the error, because captured locals must be
        // effectively final. The latch tells the waiting thread that the callback ran.
        Throwable[] reported = new Throwable[1];
        CountDownLatch called = new CountDownLatch(1);
        AnrProxy.getInstance().setJavaCrashCallBack(error -> {
            reported[0] = error;
            called.countDown();
        });
        AnrProxy.getInstance().start();
        // The test runs on the main looper's thread, so waiting here blocks it past the 5 s threshold.
        boolean reportedInTime = called.await(15, TimeUnit.SECONDS);
        // Interrupts each thread that has the watchdog's name before any assertion runs, so the
        // interrupt is sent even when an assertion fails.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|")) {
                thread.interrupt();
            }
        }
        assertTrue(reportedInTime);
        assertTrue(reported[0] instanceof ANRError);
        String trace = new String(Files.readAllBytes(new File(folder, "crashhunter.anr").toPath()),
                StandardCharsets.UTF_8);
        // The trace must contain this test method's name, because the main thread is blocked
        // inside it. Passing the trace as the message prints it if the assertion fails.
        assertTrue(trace, trace.contains("blockedMainThreadWritesTraceAndCallsBack"));
    }
}
