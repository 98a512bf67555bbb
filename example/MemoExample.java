/*
 * Drives the app under Robolectric from a script, one line at a time. run() builds MainActivity
 * and points every server base URL at a local server, then reads the calls file. Each line becomes
 * either a channel call made as Dart or an @-command acting as the phone, the user or a remote
 * service. After every line, settle() idles the main looper and prints finished replies, new
 * stream events and calls Dart received, using cursors so each item prints once. The played
 * activity stack, the services map and the vars table carry state from line to line, so the order
 * of lines matters.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.WindowOnBackInvokedDispatcher;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.LayoutInflater;

import com.jalverex.memo.MainActivity;
import com.jalverex.memo.wxapi.WeChatApp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.jalverex.memo.PhoneCalendar;
import com.jalverex.memo.account.AccountConfig;
import com.jalverex.memo.net.ApiConfig;
import com.jalverex.memo.AppResourceIds;
import com.jalverex.memo.databinding.*;
import com.jalverex.memo.net.MemoClient;
import com.jalverex.memo.web.DocWebActivity;
import com.jalverex.memo.widget.DashedLineView;
import androidx.viewbinding.ViewBinding;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.mobile.auth.gatewayauth.LoginAuthActivity;

import engine.DartSide;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;

import server.StandInServer;

import android.Manifest;
import com.fpnn.rtvtsdk.RTVTClient;
import com.jalverex.memo.record.MemoSessionStore;
import com.jalverex.memo.record.OpusSegmentFile;
import com.jalverex.memo.record.OpusSegmentRecorder;
import io.element.android.opusencoder.OggOpusEncoderImpl;
import java.io.FileInputStream;
import java.io.InputStream;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start command: Robolectric plays Android and starts MemoApplication and MainActivity; this
 * class plays the Dart side through the engine stand-in. It reads a file of lines
 * "channel method {json arguments}" (-Dcalls=FILE), sends each and prints the reply and every
 * event that arrives. Lines starting with @ play the other hosts (the phone, the user, WeChat,
 * the speech and memo servers); README.md lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoExample {
    private final List<DartSide.Events> streams = new ArrayList<>();
    /**
     * Per-stream count of events already printed; a one-element array so settle() can bump it in
     * place inside the list.
     */
    private final List<int[]> printed = new ArrayList<>();
    /**
     * How many entries of dart.received have been printed; settle() prints only those past it.
     */
    private int receivedPrinted;
    /**
     * Last id given to a calendar event; addEvent pre-increments it, so the first event gets 1.
     */
    private long eventIds;
    /**
     * Set once MainActivity is up, and used by every channel call and by settle() after that.
     */
    private DartSide dart;
    /** Calls sent by "@send", printed when their answer comes. */
    private final List<DartSide.Reply> sent = new ArrayList<>();
    /** The activities on screen, MainActivity first; with "@activities" every started one joins. */
    private final List<Played> played = new ArrayList<>();
    private boolean playActivities;
    /** The services running, by class name; with "@services" every started one is played. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private boolean playServices;

    /**
     * One entry of the played stack: starter and request are null for MainActivity, which is never
     * removed; for the others they say where a result goes.
     */
    private record Played(ActivityController<? extends Activity> controller, Activity starter, ShadowActivity.IntentForResult request) {
    }

    @Test
    public void run() throws Exception {
        // Every base URL below points at this server, and all of them are set before MainActivity
        // is built.
        StandInServer server = new StandInServer(0);
        ApiConfig.MEMO_BASE_URL = server.baseUrl();
        ApiConfig.MCP_BASE_URL = server.baseUrl();
        ApiConfig.PATH_GET_RTVT_TOKEN = server.baseUrl() + StandInServer.RTVT_TOKEN_PATH;
        AccountConfig.BASE_URL = server.baseUrl();
        System.out.println("stand-in servers at " + server.baseUrl());
        // The phone's microphone: each recording hears what "@audio" plays, else a quiet room.
        ShadowAudioRecord.setSourceProvider(record -> new Microphone());
        // The phone's identity.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // MainActivity goes first in played and is built through setup(), so it is created,
        // started and resumed before any script line runs.
        played.add(new Played(Robolectric.buildActivity(MainActivity.class).setup(), null, null));
        // The phone's calendar, empty until @event lines add to it.
        PhoneCalendar.install();
        dart = DartSide.current();
        System.out.println("MainActivity started");
        // The script comes from -Dcalls, falling back to example/calls.txt; all lines are read up
        // front.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            // Blank lines and lines starting with # are neither echoed nor run.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // At most three parts, so the JSON argument keeps its spaces: memo/session save {"a":
            // 1} splits into the channel, the method and {"a": 1} whole.
            String[] part = line.split("\\s+", 3);
            switch (part[0]) {
                case "@frame" -> dart.drawFirstFrame();
                case "@listen" -> streams.add(dart.listen(part[1], null));
                case "@wait" -> settle(Long.parseLong(part[1]));
                // substring(5) drops the five characters of "@send", and the rest splits like a
                // plain call; the reply waits in sent and settle() prints it once done, so later
                // lines run in the meantime.
                case "@send" -> sent.add(send(line.substring(5).trim().split("\\s+", 3)));
                case "@activities" -> playActivities = true;
                // Back goes to the top of the played stack, which is MainActivity unless
                // "@activities" has added pages.
                case "@back" -> back(played.get(played.size() - 1).controller().get());
                // "absent" marks SIM slot 0 absent; any other word marks it ready.
                case "@sim" -> shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                        .setSimState(0, part[1].equals("absent") ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
                // Prints what the login page method returns; a word other than login, other or
                // agree throws and ends the run.
                case "@fusion" -> System.out.println("  " + switch (part[1]) {
                    case "login" -> LoginAuthActivity.tapLogin();
                    case "other" -> LoginAuthActivity.tapOtherNumber();
                    case "agree" -> LoginAuthActivity.agreePrivacyAlert();
                    default -> throw new IllegalArgumentException(part[1]);
                });
                case "@calendar-grant" -> shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALENDAR");
                case "@event" -> addEvent(part[1], part[2].split("\\s+"));
                case "@services" -> playServices = true;
                case "@mic" -> mic(part[1]);
                case "@notices" -> notices();
                // Moves the main looper's clock on by the given milliseconds and runs tasks that
                // fall due, without sleeping; what they send to Dart prints in the settle() after
                // the line.
                case "@clock" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(part[1])));
                // The number goes straight to onTrimMemory as the trim level.
                case "@trim" -> RuntimeEnvironment.getApplication().onTrimMemory(Integer.parseInt(part[1]));
                case "@page" -> showViews(played.get(played.size() - 1).controller().get().getWindow().getDecorView());
                case "@tap" -> tap(played.get(played.size() - 1).controller().get(), part[1]);
                // Pops the next activity start recorded on the application and prints its intent
                // URI, or "nothing" when none is recorded.
                case "@started" -> System.out.println("  started " + Optional.ofNullable(shadowOf(RuntimeEnvironment.getApplication())
                        .getNextStartedActivity()).map(intent -> intent.toUri(0)).orElse("nothing"));
                case "@maker" -> ShadowBuild.setManufacturer(part[1]);
                case "@battery-unrestricted" -> shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class))
                        .setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
                // Every service currently in the services map gets onTaskRemoved with a null
                // intent.
                case "@task-removed" -> services.values().forEach(service -> service.get().onTaskRemoved(null));
                // substring(5) drops "@exit"; the rest must be one JSON object holding at least
                // reason and importance.
                case "@exit" -> exitRecord(new JSONObject(line.substring(5)));
                case "@logan-files" -> {
                    // Prints each file in the logan_v3 folder under the app's files directory, its
                    // name and then its contents.
                    for (File f : new File(RuntimeEnvironment.getApplication().getFilesDir(), "logan_v3").listFiles())
                        System.out.print("  " + f.getName() + ":\n" + Files.readString(f.toPath()));
                }
                // Logs in as Dart would: the uid and a token the server issues for it go into a
                // user JSON, which is passed as a string, not a nested object, to memo/session
                // save; the reply prints later, as with @send.
                case "@login" -> sent.add(send(new String[] {"memo/session", "save", new JSONObject().put("user",
                        new JSONObject().put("uid", part[1]).put("token", server.issueUserToken(part[1])).toString()).toString()}));
                // The whole line is split on spaces, so @memo arguments cannot contain spaces.
                case "@memo" -> memo(line.split("\\s+"));
                // The new project's id is kept as $project_id for later lines such as @file.
                case "@project" -> { vars.put("project_id", server.addProject(part[1], part[2])); System.out.println("  project_id " + vars.get("project_id")); }
                // Both words may be $NAME references resolved through vars.
                case "@file" -> server.fileNote(var(part[1]), var(part[2]));
                case "@fail" -> server.failNext(Integer.parseInt(part[1]), Integer.parseInt(part[2]));
                case "@loading" -> loading(line.substring("@loading".length()).trim());
                case "@bindings" -> bindings();
                case "@dashes" -> dashes(Integer.parseInt(part[1]), Integer.parseInt(part[2]));
                case "@record-audio" -> {
                    // "grant" gives the app RECORD_AUDIO; any other word denies it.
                    if (part[1].equals("grant")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
                    else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
                }
                // "tone HZ" plays a generated sine, "quiet" sets null for silence, and any other
                // word is opened as a file of raw PCM; the microphone picks up the change on its
                // next read.
                case "@audio" -> sound = part[1].equals("tone") ? tone(Integer.parseInt(part[2])) : part[1].equals("quiet") ? null : new FileInputStream(part[1]);
                case "@rtvt-refuse" -> {
                    // "login" sets the code reported for the speech client's login; any other word
                    // sets the code for the stream.
                    if (part[1].equals("login")) RTVTClient.loginErrorCode = Integer.parseInt(part[2]);
                    else RTVTClient.streamErrorCode = Integer.parseInt(part[2]);
                }
                // "final" marks the pushed text as final and any other word as not final; the
                // value the push returns is printed.
                case "@heard" -> System.out.println("  pushed " + RTVTClient.serverPushRecognized(part[1].equals("final"), part[2]));
                case "@leftover" -> leftover();
                // Lists the file names in the recordings folder; a missing folder prints null.
                case "@recordings" -> System.out.println("  recordings " + Arrays.toString(OpusSegmentRecorder.recordingsDir(RuntimeEnvironment.getApplication()).list()));
                case "@wechat" -> wechat(part);
                default -> {
                    // A plain call: toJava turns the JSON argument into Maps and Lists, and the
                    // argument is null when the line has no third part.
                    Object args = part.length > 2 ? toJava(new JSONObject(part[2])) : null;
                    DartSide.Reply reply = dart.invokeMethod(part[0], part[1], args);
                    // Waits up to 15 s of wall time, settling 10 ms at a time so main-thread work
                    // can answer; the reply prints whether it finished or not.
                    long end = System.currentTimeMillis() + 15000;
                    while (!reply.done && System.currentTimeMillis() < end) settle(10);
                    System.out.println("  = " + reply);
                }
            }
            // 50 ms of settling after every line prints the events that line set off.
            settle(50);
        }
        // Reached only after the last line; an exception from any line ends run() before this.
        server.stop();
    }

    /** What the microphone hears ("@audio"): 16 kHz 16-bit mono PCM; null is a quiet room. */
    private volatile InputStream sound;

    /** One recording on the microphone: it hands over the sound in real time; the phone's clock moves on with it. */
    private class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /** Real time (ms) by which the sound handed out so far has been heard. */
        private long heardBy;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
            try {
                InputStream in = sound;
                // At the end of the stream n comes back short, and with no sound it is zero; the
                // rest of the buffer is zero-filled below, so it reads as silence and the read
                // still reports its full length.
                int n = in == null ? 0 : in.readNBytes(buffer, offset, length);
                Arrays.fill(buffer, offset + n, offset + length, (byte) 0);
                long now = System.nanoTime() / 1_000_000;
                // At 16 kHz, 16-bit mono, 32 bytes make one millisecond, so a 3200-byte read
                // counts as 100 ms. The first read starts the count at now, and each later one
                // adds to the previous deadline, so the pace does not drift.
                heardBy = (heardBy == 0 ? now : heardBy) + length / 32;
                // Sleeps until the sound handed out so far would have been heard; a reader that is
                // running late sleeps zero.
                Thread.sleep(Math.max(0, heardBy - now));
                // The phone's clock moves by the same amount (100 ms for 3200 bytes), so timers in
                // the app follow the audio's duration.
                ShadowSystemClock.advanceBy(Duration.ofMillis(length / 32));
                return length;
            } catch (Exception e) {
                // Any failure, a read or an interrupted sleep, is rethrown unchecked because the
                // interface method declares no exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    /** "@audio tone HZ": a sine of HZ at a speaking level. */
    private static InputStream tone(int hz) {
        return new InputStream() {
            // Byte index into the endless stream; each sample takes two bytes.
            private long at;

            @Override
            public int read() {
                // Both bytes of a sample use at / 2, so they come from the same value, with
                // amplitude 8000 within the 16-bit range. At 440 Hz, bytes 2 and 3 carry sample 1
                // = 8000·sin(2π·440/16000).
                int sample = (int) (8000 * Math.sin(2 * Math.PI * hz * (at / 2) / 16000.0));
                // Even bytes give the low 8 bits and odd bytes the high 8 bits, which is
                // little-endian 16-bit PCM; read() never returns -1, so the tone never ends.
                return (at++ % 2 == 0 ? sample : sample >> 8) & 0xff;
            }
        };
    }

    /**
     * "@leftover": what a run killed right after a recording stopped leaves: its memo session,
     * started on the server and marked to end, and its last segment with the sidecar, not uploaded.
     */
    private void leftover() throws Exception {
        // Run on its own thread because MemoClient is called off the main thread; get() then
        // blocks until the server answers.
        FutureTask<MemoClient.Result> start = new FutureTask<>(() -> MemoClient.INSTANCE.startRtvtSession("1"));
        new Thread(start).start();
        String sid = start.get().data.getString("session_id");
        MemoSessionStore.saveStarted(sid, "1");
        MemoSessionStore.markPendingEnd();
        File opus = new File(OpusSegmentRecorder.recordingsDir(RuntimeEnvironment.getApplication()), "s1_p0_2.opus");
        opus.getParentFile().mkdirs();
        OggOpusEncoderImpl encoder = new OggOpusEncoderImpl();
        encoder.init(opus.getPath());
        // 16000 zero samples at 16 kHz make one second of silence, which matches durationMs 1000
        // below.
        encoder.encode(new short[16000], 16000);
        encoder.release();
        OpusSegmentFile segment = new OpusSegmentFile(opus);
        segment.memoSessionId = sid;
        segment.clientChunkId = "leftover-1";
        segment.durationMs = 1000;
        segment.lastChunk = true;
        // persist() writes the sidecar that goes with the .opus file.
        segment.persist();
        System.out.println("  session " + sid + ": " + opus.getName() + " (" + opus.length() + " bytes) and its sidecar");
    }

    /** Strings from the last MemoClient answers and "@project", used in later @-lines as $NAME. */
    private final Map<String, String> vars = new HashMap<>();

    private String var(String word) {
        // A word starting with $ is looked up in vars without the $, so $session_id gives the last
        // session_id seen; an unknown name gives null, and any other word passes unchanged.
        return word.startsWith("$") ? vars.get(word.substring(1)) : word;
    }

    /** "@memo METHOD [ARG…]": calls MemoClient off the main thread, as the app does, and prints its result. */
    private void memo(String[] word) throws Exception {
        // Skips "@memo" and the method name; each remaining word is resolved through var().
        Object[] args = Arrays.stream(word).skip(2).map(this::var).toArray();
        Class<?>[] types = new Class<?>[args.length];
        // Every argument is a String, so getMethod finds the method with that many String
        // parameters: "@memo startRtvtSession 1" picks startRtvtSession(String), and methods with
        // other parameter types cannot be called this way.
        Arrays.fill(types, String.class);
        Method method = MemoClient.class.getMethod(word[1], types);
        FutureTask<Object> call = new FutureTask<>(() -> method.invoke(MemoClient.INSTANCE, args));
        new Thread(call).start();
        while (!call.isDone()) settle(10);
        // call.get() rethrows a failure of the call wrapped in ExecutionException, which ends the
        // run.
        if (call.get() instanceof MemoClient.Result r) {
            System.out.println("  = " + (r.ok ? "ok" : "failed error=" + r.error + " retryable=" + r.retryable + " retryAfterMs=" + r.retryAfterMs)
                    + " http=" + r.httpCode + " trace=" + r.traceId + " data=" + r.data);
            // Each string field of the answer's data is copied into vars, replacing any older
            // value, for $NAME in later lines; numbers and nested objects are not copied.
            for (String key : (Iterable<String>) r.data::keys) if (r.data.opt(key) instanceof String v) vars.put(key, v);
        } else if (call.get() instanceof MemoClient.McpConfigResult r) {
            System.out.println("  = " + (r.ok ? "ok" : "failed") + " bizCode=" + r.bizCode + " mcpUrl=" + r.mcpUrl + " message=" + r.message);
        }
    }

    /** "@loading [MESSAGE]": opens the document page, shows its loading dialog and a toast, hides the dialog, closes the page, toasts again. */
    private void loading(String message) throws Exception {
        ActivityController<DocWebActivity> page = Robolectric.buildActivity(DocWebActivity.class,
                new Intent().putExtra("title", "Loading").putExtra("url", "about:blank")).setup();
        page.get().showLoading(message);
        page.get().showToast(message);
        // Lets the main looper run so the dialog and the toast are shown before they are read.
        settle(20);
        // The most recent dialog is taken to be the loading one just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("  dialog showing=" + dialog.isShowing() + " text=" + ((TextView) dialog.findViewById(AppResourceIds.id.tv_loading)).getText()
                + "; toast " + ShadowToast.getTextOfLatestToast());
        page.get().hideLoading();
        page.get().finish();
        // A toast after finish(); the second print shows whether it still became the latest toast.
        page.get().showToast("toast after finish");
        settle(20);
        System.out.println("  hidden: dialog showing=" + dialog.isShowing() + "; toast " + ShadowToast.getTextOfLatestToast());
        // Runs the rest of the page's lifecycle so it does not stay alive into later lines.
        page.pause().stop().destroy();
    }

    /** "@bindings": inflates each view binding and prints what it bound, then binds each layout missing one view. */
    private static void bindings() throws Exception {
        for (Class<?> c : List.of(ActivityCompletePrivacyBinding.class, ActivityDocWebBinding.class, ActivityFusionHostBinding.class,
                DialogLoadingBinding.class, LayoutPrivacyAlertBinding.class, OneClickLoginBinding.class)) {
            // Each binding class has a static inflate(LayoutInflater), reached by reflection and
            // given the application's inflater.
            ViewBinding binding = (ViewBinding) c.getMethod("inflate", LayoutInflater.class).invoke(null, LayoutInflater.from(RuntimeEnvironment.getApplication()));
            StringBuilder out = new StringBuilder("  " + c.getSimpleName() + ": root " + binding.getRoot().getClass().getSimpleName());
            View child = null;
            // The public fields are the bound views; the last one that is not the root is kept as
            // child.
            for (java.lang.reflect.Field f : c.getFields()) {
                View v = (View) f.get(binding);
                out.append(", ").append(f.getName()).append(' ').append(v.getClass().getSimpleName());
                if (v != binding.getRoot()) child = v;
            }
            // A binding whose only field is its root has no child, and the bind step is skipped.
            if (child != null) {
                ((ViewGroup) child.getParent()).removeView(child);
                try {
                    c.getMethod("bind", View.class).invoke(null, binding.getRoot());
                } catch (InvocationTargetException e) {
                    out.append("; without ").append(child.getClass().getSimpleName()).append(": ").append(e.getCause().getMessage());
                }
            }
            System.out.println(out);
        }
    }

    /** "@dashes W H": a DashedLineView laid out W x H px draws; prints the line it draws. */
    private static void dashes(int w, int h) {
        DashedLineView view = new DashedLineView(RuntimeEnvironment.getApplication());
        // Layout gives the view the size it draws in; the view is never attached to a window.
        view.layout(0, 0, w, h);
        // A Canvas that overrides only drawLine, so each line's ends and paint are printed and
        // other draw calls go to the base Canvas unprinted.
        view.draw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
                // The colour prints as eight hex digits with alpha first, as getColor packs it.
                System.out.printf("  line (%s,%s)-(%s,%s) colour #%08X stroke %s dashed %s%n", x0, y0, x1, y1,
                        p.getColor(), p.getStrokeWidth(), p.getPathEffect() instanceof DashPathEffect);
            }
        });
    }

    /** "@event TITLE START_MIN DURATION_MIN [allday]": START_MIN from today's midnight (UTC for all-day). */
    private void addEvent(String title, String[] at) {
        // Any third word, not only "allday", makes the event all-day.
        boolean allDay = at.length > 2;
        // Minutes count from today's midnight: "@event Standup 540 30" begins at 540·60000 ms,
        // 09:00, and ends 30 minutes later at 09:30.
        long begin = PhoneCalendar.today(allDay) + Long.parseLong(at[0]) * 60000;
        PhoneCalendar.add(++eventIds, title, begin, begin + Long.parseLong(at[1]) * 60000, allDay);
    }

    /** Runs the main looper for about ms milliseconds, printing what reaches Dart meanwhile. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // A do-while, so even settle(0) idles the looper once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // A 5 ms pause between idles lets other threads post work before the next pass.
            Thread.sleep(5);
            // Activities and services are played on every pass, so one started during a pass is
            // built on the next.
            if (playActivities) playActivities();
            if (playServices) playServices();
        } while (System.currentTimeMillis() < end);
        for (Iterator<DartSide.Reply> it = sent.iterator(); it.hasNext(); ) {
            DartSide.Reply reply = it.next();
            // A finished reply prints once and leaves sent; unfinished ones stay for a later
            // settle().
            if (reply.done) System.out.println("  = " + reply);
            if (reply.done) it.remove();
        }
        while (printed.size() < streams.size()) printed.add(new int[1]);
        for (int i = 0; i < streams.size(); i++) {
            DartSide.Events events = streams.get(i);
            // Prints only events past the counter and advances it, so each event prints once even
            // though the list keeps growing.
            while (printed.get(i)[0] < events.events.size()) {
                System.out.println("  event " + events.channel + ": " + events.events.get(printed.get(i)[0]++));
            }
        }
        while (receivedPrinted < dart.received.size()) {
            DartSide.Received call = dart.received.get(receivedPrinted++);
            System.out.println("  dart got " + call.channel() + " " + call.method() + ": " + call.arguments());
        }
    }

    /**
     * "@wechat installed|got|ok CODE|cancel|error ERRCODE TEXT" plays WeChat: installed; else
     * prints the next request it got from the SDK and answers a login with ok, cancel or an error.
     */
    private void wechat(String[] part) throws Exception {
        // "installed" makes WeChat present and reads no request.
        if (part[1].equals("installed")) {
            WeChatApp.install();
            return;
        }
        // Takes the next request the SDK sent; null when there is none.
        Bundle got = WeChatApp.nextRequest();
        // The rest of the line splits into a first word and the remaining text: "error -2 denied
        // here" gives -2 and "denied here".
        String[] answer = part.length > 2 ? part[2].split("\\s+", 2) : new String[0];
        String state = null;
        if (got == null) {
            System.out.println("  wechat got nothing");
        } else if (got.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req req = new SendAuth.Req(got);
            System.out.println("  wechat got login request scope=" + req.scope + " state=" + req.state);
            state = req.state;
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req(got);
            WXImageObject image = (WXImageObject) req.message.mediaObject;
            System.out.println("  wechat got share request transaction=" + req.transaction + " image="
                    + image.imagePath + " hash=" + image.imgDataHash + " thumb=" + req.message.thumbData.length + " bytes");
        }
        // "got" and any other word only print the request; ok answers success with the code,
        // cancel answers a user cancel, and error answers with the given code and optional text.
        switch (part[1]) {
            case "ok" -> WeChatApp.answerLogin(BaseResp.ErrCode.ERR_OK, answer[0], null, state);
            case "cancel" -> WeChatApp.answerLogin(BaseResp.ErrCode.ERR_USER_CANCEL, null, null, state);
            case "error" -> WeChatApp.answerLogin(Integer.parseInt(answer[0]), null, answer.length > 1 ? answer[1] : null, state);
            default -> { }
        }
    }

    /** Sends channel, method and JSON arguments as Dart without waiting. */
    private DartSide.Reply send(String[] part) throws Exception {
        return dart.invokeMethod(part[0], part[1], part.length > 2 ? toJava(new JSONObject(part[2])) : null);
    }

    /**
     * Plays the activity manager: builds each activity started since (in this app), and ends
     * each finished one, handing its result to the activity that started it for a result.
     */
    private void playActivities() throws Exception {
        // Walks down from the top and stops before index 0, so removing entries skips none and
        // MainActivity is never ended.
        for (int i = played.size() - 1; i > 0; i--) {
            Played p = played.get(i);
            Activity a = p.controller().get();
            if (!a.isFinishing()) continue;
            played.remove(i);
            // Paused first, then the starter gets the result, and only then is the finished page
            // stopped and destroyed.
            p.controller().pause();
            System.out.println("  activity " + a.getClass().getSimpleName() + " finished");
            // Only a start made for a result, with a request code of 0 or more, hands one back.
            if (p.request().requestCode >= 0) {
                shadowOf(p.starter()).receiveResult(p.request().intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            p.controller().stop().destroy();
        }
        Activity top = played.get(played.size() - 1).controller().get();
        ShadowActivity.IntentForResult next;
        // Each started intent is taken from the top activity's queue; once built, the new page
        // becomes top, so activities it starts during setup are found in the same pass.
        while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
            // An intent with no component, or one for another package, is taken off the queue and
            // dropped without being played.
            if (next.intent.getComponent() == null || !next.intent.getComponent().getPackageName().equals(top.getPackageName())) continue;
            Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("  activity " + cls.getSimpleName() + " started");
            // Built with its intent and set up, recording who started it and the request for the
            // result step.
            played.add(new Played(Robolectric.buildActivity(cls, next.intent).setup(), top, next));
            top = played.get(played.size() - 1).controller().get();
        }
    }

    /** Prints what a page shows: each text and each web view's loaded URL. */
    private static void showViews(View view) {
        // Walks the tree depth first; empty TextViews are skipped, and a WebView is shown by the
        // URL it last loaded.
        if (view instanceof WebView web) System.out.println("  web view loaded " + shadowOf(web).getLastLoadedUrl());
        else if (view instanceof TextView text && text.length() > 0) System.out.println("  text \"" + text.getText() + "\"");
        if (view instanceof ViewGroup group) for (int i = 0; i < group.getChildCount(); i++) showViews(group.getChildAt(i));
    }

    /** The user taps the view with this id name. */
    private static void tap(Activity activity, String id) {
        // Resolves the id name against the app package's resources at run time, then calls
        // performClick on that view.
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
    }

    /** The system records how this app's previous process ended: {reason, importance, description, status, pss, rss}. */
    private static void exitRecord(JSONObject exit) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).addApplicationExitInfo(
                ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setPid(Process.myPid() + 1)
                        .setProcessName(RuntimeEnvironment.getApplication().getPackageName())
                        .setReason(exit.getInt("reason")).setImportance(exit.getInt("importance"))
                        .setDescription(exit.optString("description", null)).setStatus(exit.optInt("status"))
                        .setPss(exit.optLong("pss")).setRss(exit.optLong("rss")).setTimestamp(System.currentTimeMillis()).build());
    }

    /** Plays startService: creates each service once, hands it each command, destroys it once it stops itself. */
    private void playServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // One that stopped itself since its last command is gone; this start makes a new one.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                service = null;
            }
            if (service == null) services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            System.out.println("  service " + name.substring(name.lastIndexOf('.') + 1) + " " + intent.getAction());
            // Flags 0 and startId 0 for every command; a service that stops itself during the
            // command is destroyed right after, so the next start creates a new one.
            service.withIntent(intent).startCommand(0, 0);
            if (shadowOf(service.get()).isStoppedBySelf()) services.remove(name).destroy();
        }
    }

    /** "@mic silenced|active|gone": the phone's recording sessions: one (session 1), silenced by another app, or none. */
    private void mic(String state) {
        AudioFormat format = new AudioFormat.Builder().build();
        List<AudioRecordingConfiguration> configs = new ArrayList<>();
        // "gone" leaves the list empty; otherwise there is one MIC recording for this package,
        // silenced only for "silenced".
        if (!state.equals("gone")) configs.add(new AudioRecordingConfiguration(0, 1, MediaRecorder.AudioSource.MIC, format, format, 0,
                "com.jalverex.memo", 0, state.equals("silenced"), MediaRecorder.AudioSource.MIC, new AudioEffect.Descriptor[0], new AudioEffect.Descriptor[0]));
        // The phone has one audio service; Robolectric gives each context its own AudioManager.
        Set<AudioManager> managers = new HashSet<>(List.of(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)));
        for (Played p : played) managers.add(p.controller().get().getSystemService(AudioManager.class));
        for (ServiceController<? extends Service> s : services.values()) managers.add(s.get().getSystemService(AudioManager.class));
        // The same list goes to every manager, and true has the registered recording callbacks
        // told of the change.
        for (AudioManager am : managers) shadowOf(am).setActiveRecordingConfigurations(configs, true);
    }

    /** Prints the posted notifications: id, title, text, and a running chronometer's reading. */
    private static void notices() {
        for (StatusBarNotification s : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = s.getNotification();
            // The chronometer reading is whole seconds since the notification's when: posted 90
            // 500 ms ago, it reads 90 s.
            System.out.println("  notice " + s.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + (n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER)
                    ? " / chronometer " + (System.currentTimeMillis() - n.when) / 1000 + " s" : ""));
        }
    }

    /** The phone's back: the window's back callback under predictive back, else the back key. */
    private static void back(Activity activity) {
        WindowOnBackInvokedDispatcher dispatcher = activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher();
        OnBackInvokedCallback callback = dispatcher.getTopCallback();
        // The callback runs only when predictive back is enabled for the window and a callback is
        // registered; otherwise a down and up pair of back key events goes through the activity.
        if (dispatcher.isOnBackInvokedCallbackEnabled() && callback != null) {
            callback.onBackInvoked();
            return;
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Turns org.json values into Maps and Lists for the channel, keeping key order through
     * LinkedHashMap: {"a":[1,null]} becomes {a=[1, null]}.
     */
    private static Object toJava(Object json) {
        if (json instanceof JSONObject object) {
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (String key : (Iterable<String>) object::keys) map.put(key, toJava(object.opt(key)));
            return map;
        }
        if (json instanceof JSONArray array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.opt(i)));
            return list;
        }
        // JSONObject.NULL becomes null; strings, numbers and booleans pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
