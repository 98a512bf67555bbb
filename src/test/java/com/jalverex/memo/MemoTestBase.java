/*
 * Base for the Robolectric tests. Before each test it starts a fresh StandInServer, points
 * ApiConfig and AccountConfig at it and sets a fixed ANDROID_ID; after each test it stops that
 * server. Subclasses call startApp to create MainActivity and get the DartSide of its engine. They
 * then use call to send channel messages as Dart, which pumps the main looper until the reply
 * arrives. The config fields are static, so each test starts from this test's server because
 * startServers rewrites them first.
 */
package com.jalverex.memo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.jalverex.memo.account.AccountConfig;
import com.jalverex.memo.net.ApiConfig;
import com.jalverex.memo.record.OpusUploadQueue;

import engine.DartSide;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** Starts the stand-in servers and points the app's settings at them; plays the Dart side. */
@RunWith(RobolectricTestRunner.class)
public abstract class MemoTestBase {
    protected StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected DartSide dart;

    @Before
    public void startServers() throws Exception {
        // Port 0 lets the server pick a free port, which baseUrl then reports.
        server = new StandInServer(0);
        ApiConfig.MEMO_BASE_URL = server.baseUrl();
        ApiConfig.MCP_BASE_URL = server.baseUrl();
        // The RTVT token setting is a full URL, unlike the other settings, which are bases.
        ApiConfig.PATH_GET_RTVT_TOKEN = server.baseUrl() + StandInServer.RTVT_TOKEN_PATH;
        AccountConfig.BASE_URL = server.baseUrl();
        // The fixed ANDROID_ID is the value SessionDeviceTest expects getId to answer.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stopServers() {
        server.stop();
    }

    /**
     * Waits until the upload queue has run what it was handed, so that its last session end
     * reaches this test's server and does not hold up the next test.
     */
    protected static void drainUploadQueue() throws Exception {
        // Both executors are private fields of OpusUploadQueue, so they are read by reflection; an
        // empty task is queued behind earlier work, and get waits up to 30 s, throwing
        // TimeoutException past that.
        for (String name : new String[] {"executor", "jobExecutor"}) {
            Field field = OpusUploadQueue.class.getDeclaredField(name);
            field.setAccessible(true);
            ((ExecutorService) field.get(OpusUploadQueue.INSTANCE)).submit(() -> { }).get(30, TimeUnit.SECONDS);
        }
    }

    /** MainActivity as the launcher starts it; the Dart side of its engine. */
    protected DartSide startApp() {
        // setup runs create, start and resume as a launch would; DartSide.current is read
        // afterwards, so it belongs to the engine this activity made.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = DartSide.current();
        return dart;
    }

    /** Sends one channel call as Dart and waits for its answer. */
    protected DartSide.Reply call(String channel, String method, Object arguments) {
        DartSide.Reply reply = dart.invokeMethod(channel, method, arguments);
        await(() -> reply.done);
        return reply;
    }

    /** Runs the main looper until the condition holds (fails after 10 s). */
    protected static void await(BooleanSupplier condition) {
        // The deadline is 10 s from now; a condition that is already true returns at once without
        // idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling the main looper runs posted work such as channel replies, and the 5 ms sleep
            // gives background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
