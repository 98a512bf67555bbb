/*
 * Robolectric tests of the memo/device calls that open the document page, report the previous
 * process's exit and open background-run settings. Each test starts with startApp. Started
 * activities are read with getNextStartedActivity, which returns null when nothing was started.
 * The process-exit test drives memory trims, a task removal and heartbeats, then adds a fake
 * ApplicationExitInfo. It checks that consumeProcessExit returns the stored record once and then
 * resets it.
 */
package com.jalverex.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalverex.memo.rtvt.RecordingPresenceService;
import com.jalverex.memo.web.DocWebActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowBuild;

/**
 * Document page, process-exit trace, background running, through memo/device.
 * ProcessExitTrace reads the phone's wall clock, Robolectric's, on which no time passes between a
 * task removal and the heartbeat after it, however slow the machine.
 */
@Config(instrumentedPackages = "com.jalverex.memo.utils.ProcessExitTrace")
public class DocExitBackgroundTest extends MemoTestBase {
    /**
     * The component the auto-start lookup is expected to pick for the maker set in the test.
     */
    private static final ComponentName MIUI_AUTO_START = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Map<?, ?> consumeProcessExit() {
        return (Map<?, ?>) call("memo/device", "consumeProcessExit", null).value;
    }

    @Test
    public void openWebShowsTheDocumentAndBackClosesIt() {
        startApp();
        // openWeb answers true when it has started DocWebActivity.
        assertEquals(true, call("memo/device", "openWeb", Map.of("title", "Terms", "url", "https://example.com/t")).value);
        Intent intent = nextStarted();
        assertEquals(DocWebActivity.class.getName(), intent.getComponent().getClassName());
        // The started Intent is replayed into a real activity so its views can be checked.
        Activity page = Robolectric.buildActivity(DocWebActivity.class, intent).setup().get();
        assertEquals("Terms", ((TextView) page.findViewById(R.id.doc_web_title)).getText().toString());
        // The WebView shadow records the argument of the last loadUrl call.
        assertEquals("https://example.com/t", shadowOf((WebView) page.findViewById(R.id.doc_web_view)).getLastLoadedUrl());
        page.findViewById(R.id.doc_web_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void openWebWithEmptyUrlStartsNothing() {
        startApp();
        // An empty url is refused with false, and nothing is started.
        assertEquals(false, call("memo/device", "openWeb", Map.of("title", "Terms", "url", "")).value);
        assertNull(nextStarted());
    }

    @Test
    public void reportsThePreviousProcessThenResets() {
        startApp();
        // Clears whatever startup recorded, so only the steps below count.
        consumeProcessExit();
        call("memo/device", "noteProcessAlive", Map.of("recording", true));
        // TRIM_MEMORY_COMPLETE is stored and later reported as trim COMPLETE.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        // Not kill pressure: not stored.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        ServiceController<RecordingPresenceService> presence = Robolectric.buildService(RecordingPresenceService.class).create();
        // The task removal is reported as taskRemoved true in the next record.
        presence.get().onTaskRemoved(null);
        presence.destroy();
        // A heartbeat right after the removal keeps it.
        call("memo/device", "noteProcessAlive", Map.of("recording", true));
        // Importance 125 is IMPORTANCE_FOREGROUND_SERVICE and is reported as foregroundService;
        // timestamp 1234 comes back as exitWallMs.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setPid(4242).setReason(ApplicationExitInfo.REASON_LOW_MEMORY)
                        .setImportance(125).setDescription("lmk").setPss(800).setRss(900).setTimestamp(1234L).build());

        // Reason and importance names come from the fake exit info; recording, taskRemoved and
        // trim come from the notes made above.
        Map<?, ?> record = consumeProcessExit();
        assertEquals(true, record.get("prior"));
        assertEquals("same", record.get("boot"));
        assertEquals(true, record.get("recording"));
        assertEquals(true, record.get("taskRemoved"));
        assertEquals("COMPLETE", record.get("trim"));
        // batteryOpt is optimized because no exemption was granted in this test.
        assertEquals("optimized", record.get("batteryOpt"));
        assertEquals("lowMemory", record.get("reason"));
        assertEquals("foregroundService", record.get("importance"));
        assertEquals("lmk", record.get("description"));
        // pssKb comes back as a long, matching the type of getPss.
        assertEquals(800L, record.get("pssKb"));
        assertEquals(1234L, record.get("exitWallMs"));

        // A second consume finds the flags cleared: recording and taskRemoved are false, and trim
        // is empty.
        Map<?, ?> reset = consumeProcessExit();
        assertEquals(false, reset.get("recording"));
        assertEquals(false, reset.get("taskRemoved"));
        assertEquals("", reset.get("trim"));
    }

    @Test
    public void firstRunHasNoPreviousRecord() {
        startApp();
        Map<?, ?> record = consumeProcessExit();
        // With no earlier record, prior is false and boot is unknown.
        assertEquals(false, record.get("prior"));
        assertEquals("unknown", record.get("boot"));
        assertEquals(false, record.get("taskRemoved"));
        // With no exit info, reason keeps its default of none and importance stays an empty
        // string.
        assertEquals("none", record.get("reason"));
        assertEquals("", record.get("importance"));
    }

    @Test
    public void opensTheMakersPageAndAsksForBatteryExemption() {
        // Build.MANUFACTURER is set before the app starts; vendor() later lowercases it to match
        // the switch.
        ShadowBuild.setManufacturer("Xiaomi");
        startApp();
        assertEquals("xiaomi", call("memo/device", "backgroundVendor", null).value);
        assertEquals(true, call("memo/device", "openBackgroundSettings", null).value);
        assertEquals(MIUI_AUTO_START, nextStarted().getComponent());

        // The shadow PowerManager starts with no exemption, so the request page is launched.
        assertEquals(false, call("memo/device", "batteryUnrestricted", null).value);
        assertEquals(true, call("memo/device", "requestBatteryUnrestricted", null).value);
        Intent request = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The request targets this package through a package: URI.
        assertEquals("package:com.jalverex.memo", request.getDataString());
        // The user allows it: now reported, and not asked again.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations("com.jalverex.memo", true);
        assertEquals(true, call("memo/device", "batteryUnrestricted", null).value);
        assertEquals(true, call("memo/device", "requestBatteryUnrestricted", null).value);
        // The app is already exempt, so requestBatteryUnrestricted answers true without starting
        // anything.
        assertNull(nextStarted());
    }

    @Test
    public void unknownMakerGetsTheAppDetailsPage() {
        ShadowBuild.setManufacturer("Acme");
        startApp();
        // An unlisted maker still gets true, through the app details page.
        assertEquals(true, call("memo/device", "openBackgroundSettings", null).value);
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.jalverex.memo", intent.getDataString());
    }
}
