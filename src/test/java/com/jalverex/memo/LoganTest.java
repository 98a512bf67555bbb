/*
 * Drives the memo/logan channel as Dart would, then reads the logan_v3 folder under the app's
 * files directory directly. It checks which files count as log files, which one is active, and
 * which lines land in them. Each test resets the ControlCenter and LoganBridge statics and starts
 * MainActivity before calling init, log, flush and clear through the channel.
 */
package com.jalverex.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import core.ControlCenter;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import logging.LoganBridge;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** memo/logan through LoganPlugin and the Logan stand-in; native lines join the same file. */
public class LoganTest extends MemoTestBase {
    private File dir;

    @Before
    public void newProcess() {
        // Each test has its own files folder, so the SDK's statics start empty as in a new process.
        ControlCenter.instance = null;
        // Both statics are reset before startApp, so the app sets them up again for this test.
        LoganBridge.controlCenter = null;
        startApp();
        // Only a path: the last test relies on the folder not existing until init has run.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logan_v3");
    }

    private Object logan(String method, Object args) {
        // Unwraps the reply's value; call has already pumped the looper until the answer arrived.
        return call("memo/logan", method, args).value;
    }

    @Test
    public void writesDartAndNativeLinesToTheDaysFileThenClears() throws Exception {
        logan("init", Map.of("console", false));
        logan("log", Map.of("type", 1, "message", "hello"));
        // A complete memory trim is expected to write a ProcessExit line with trim=COMPLETE
        // recording=false into the same file.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        // A share of an image path that does not exist makes native code write a MemoWechatShare
        // unavailable line, so Dart and native lines share one day file.
        call("memo/auth", "wechatShareImage", Map.of("imagePath", "/nowhere.png"));
        // The flush comes before reading, so buffered lines are on disk when the file length and
        // text are checked.
        assertEquals(true, logan("flush", null));

        // The day file is named by the local date in yyyy-MM-dd form, formatted with Locale.US so
        // the digits stay ASCII.
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        assertEquals(List.of(file.getAbsolutePath()), logan("allFiles", null));
        assertEquals(file.getAbsolutePath(), logan("activePath", null));
        assertEquals(file.length(), logan("activeBytes", null));
        String text = Files.readString(file.toPath());
        assertTrue(text, text.contains(" fg:1 hello\n"));
        assertTrue(text, text.contains("[ProcessExit] trim=COMPLETE recording=false\n"));
        assertTrue(text, text.contains("[MemoWechatShare] unavailable"));

        logan("clear", null);
        assertEquals(List.of(), logan("allFiles", null));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void listsNonEmptyDateOrTimestampFilesAndTheNewestIsActive() throws Exception {
        logan("init", null);
        // Accepted names are a yyyy-MM-dd date, ten digits of seconds or thirteen digits of
        // milliseconds; 2024-02-01 is left out because it is empty.
        put("2024-01-31", "x", 1000);
        put("1700000000", "x", 2000);
        put("1700000000000", "x", 3000);
        put("2024-02-01", "", 500);
        // Nine and fourteen digits, an unpadded date, a suffixed date and a plain word are all
        // rejected, even though they are non-empty and newest at 4000.
        for (String other : new String[] {"170000000", "17000000000000", "2024-1-31", "2024-01-31.copy", "notes"}) {
            put(other, "x", 4000);
        }
        Set<String> expected = Set.of(new File(dir, "2024-01-31").getAbsolutePath(),
                new File(dir, "1700000000").getAbsolutePath(), new File(dir, "1700000000000").getAbsolutePath());
        assertEquals(expected, new HashSet<>((List<?>) logan("allFiles", null)));
        // Of the listed files, the one with the newest modified time, 3000, is active; its single
        // byte "x" gives activeBytes 1.
        assertEquals(new File(dir, "1700000000000").getAbsolutePath(), logan("activePath", null));
        assertEquals(1L, logan("activeBytes", null));
    }

    private void put(String name, String text, long modified) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        // The modified time is set after writing, because the write itself sets it to now.
        file.setLastModified(modified);
    }

    @Test
    public void beforeInitCallsAnswerAndNothingIsWritten() {
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertNull(logan("log", Map.of("message", "dropped")));
        assertEquals(true, logan("flush", null));
        assertEquals(List.of(), logan("allFiles", null));
        assertNull(logan("activePath", null));
        assertEquals(0L, logan("activeBytes", null));
        assertNull(logan("clear", null));
        // The trim, log, flush and clear calls all answer, yet none of them created the folder.
        assertFalse(dir.exists());
    }
}
