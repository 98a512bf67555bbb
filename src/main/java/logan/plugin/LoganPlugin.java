/*
 * Bridges the memo/logan channel to a Logan log writer. Attaching sets the static instance and
 * routes calls to onMethodCall, whose init call creates the log directories and the shared
 * ControlCenter and then sets enabled. Writes from the channel or from logFromNative become
 * LogModel entries on the control center's queue and wake its worker. Other calls flush, list,
 * measure or delete files under logan_v3. Most calls are answered at once, but an enabled flush is
 * answered through the callback given to LoganBridge.flush.
 */
package logan.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.channel.ReplyHandler;

import async.CallbackTask;

import bridge.CallHandler;
import bridge.CallResult;
import bridge.Channel;
import bridge.ChannelCall;

import config.LogConfig;

import core.ControlCenter;
import core.LogModel;
import core.WriteAction;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import logging.LoganBridge;

import plugins.EnginePlugin;
import plugins.PluginBinding;

public class LoganPlugin implements EnginePlugin, CallHandler {

    /**
     * Only the digit layout is checked, so a name such as 0000-99-99 also matches.
     */
    public static final Pattern DATE_PATTERN =
            Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");

    /**
     * A name of 10 to 13 digits matches; a 9-digit or 14-digit name does not.
     */
    public static final Pattern TIMESTAMP_PATTERN =
            Pattern.compile("^\\d{10,13}$");

    /**
     * Set on attach and cleared on detach; logFromNative copies it into a local first, so a
     * concurrent detach cannot turn it null between the check and the write.
     */
    public static volatile LoganPlugin instance;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Writes the message with flag 0x4000 and flushes, if logging is enabled.
     */
    public static void logFromNative(final String message) {
        // Returns without effect when no plugin is attached, logging is not enabled, or the
        // message is null or empty; the flush is passed no callback.
        final LoganPlugin inst = instance;
        if (inst == null || !inst.enabled || message == null || message.isEmpty()) {
            return;
        }
        inst.writeLog(0x4000, message);
        LoganBridge.flush(null);
    }

    public Channel channel;

    /**
     * Whether Logan v3 global instance was initialized.
     */
    public boolean enabled;

    /**
     * Android application context.
     */
    public Context context;

    /**
     * The v3 log file directory.
     * e.g. /data/data/<package>/files/logan_v3
     */
    public File logDir;

    @Override
    public final void onAttachedToEngine(final PluginBinding binding) {
        // Registering as the static instance here lets logFromNative reach this plugin; a later
        // attach replaces it.
        instance = this;
        context = binding.applicationContext;
        channel = new Channel(binding.messenger, "memo/logan");
        channel.setCallHandler(this);
    }

    @Override
    public final void onDetachedFromEngine(final PluginBinding binding) {
        // The static reference is cleared only if it still points here, so detaching an older
        // plugin leaves a newer one in place.
        if (instance == this) instance = null;
        channel.setCallHandler(null);
    }

    @Override
    public final void onMethodCall(final ChannelCall call, final CallResult result) {
        switch (call.method) {
            case "init":
                // Only a Boolean TRUE enables console output; a missing or non-Boolean argument
                // counts as false.
                final boolean consoleEnabled = Boolean.TRUE.equals(call.argument("console"));
                // Without a context nothing is set up and enabled stays false, yet the call is
                // still answered with null.
                if (context != null) {
                    final File filesDir = context.getFilesDir();
                    final File cache = new File(filesDir, "logan_cache");
                    logDir = new File(filesDir, "logan_v3");
                    if (!cache.exists()) cache.mkdirs();
                    if (!logDir.exists()) logDir.mkdirs();
                    final LogConfig loganConfig = new LogConfig();
                    loganConfig.cachePath = cache.getAbsolutePath();
                    loganConfig.logPath = logDir.getAbsolutePath();
                    loganConfig.maxFileSize = 10485760L; // 10MB
                    loganConfig.retentionMillis = 259200000L; // 3days
                    loganConfig.encryptKey = "KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8);
                    loganConfig.encryptIv = "IV_PLACEHOLDER__".getBytes(StandardCharsets.UTF_8);
                    // Lazily created shared control center (double-checked locking).
                    ControlCenter center = ControlCenter.instance;
                    // The config built above is used only if no center exists yet; a repeated init
                    // reuses the first center and its settings and changes only console output.
                    if (center == null) {
                        synchronized (ControlCenter.class) {
                            center = ControlCenter.instance;
                            if (center == null) {
                                center = new ControlCenter(loganConfig);
                                ControlCenter.instance = center;
                            }
                        }
                    }
                    LoganBridge.controlCenter = center;
                    LoganBridge.consoleOutput = consoleEnabled;
                    // enabled is set only after the bridge holds its control center, which
                    // writeLog reads.
                    enabled = true;
                }
                ((ReplyHandler) result).reply(null);
                break;
            case "log":
                final Object type = call.argument("type");
                // A missing or non-numeric type becomes flag 0; a non-string or empty message is
                // dropped by writeLog.
                writeLog(
                        type instanceof Number ? ((Number) type).intValue() : 0,
                        call.argument("message")
                );
                ((ReplyHandler) result).reply(null);
                break;
            case "flush":
                // Before init a flush is answered true immediately; after init the reply is handed
                // to the CallbackTask passed to LoganBridge.flush and is not sent here.
                if (!enabled) {
                    ((ReplyHandler) result).reply(true);
                    break;
                } else LoganBridge.flush(new CallbackTask(13, this, (ReplyHandler) result));
                break;
            case "allFiles":
                final List<String> paths = new ArrayList<>();
                // Only non-empty regular files directly inside logDir are listed; before init, or
                // if listing fails, the reply is an empty list.
                if (enabled && logDir != null && logDir.isDirectory()) {
                    final File[] files = logDir.listFiles();
                    if (files != null) {
                        for (final File file : files) {
                            if (file.isFile() && file.length() > 0) {
                                final String name = file.getName();
                                // Skip files unless they match the
                                //   date pattern e.g. 1999-12-31
                                //   or a 10 to 13 digit timestamp e.g. 1234567890
                                //   or 946684799999
                                if (!name.endsWith(".copy")
                                        && (DATE_PATTERN.matcher(name).matches()
                                        || TIMESTAMP_PATTERN.matcher(name).matches())) {
                                    paths.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
                ((ReplyHandler) result).reply(paths);
                break;
            case "activePath":
                // Replies null when logging is not enabled or no file matches.
                final File activeFile = getActiveFile();
                ((ReplyHandler) result).reply(activeFile != null ? activeFile.getAbsolutePath() : null);
                break;
            case "activeBytes":
                // A missing active file reports 0 bytes rather than null.
                final File active = getActiveFile();
                ((ReplyHandler) result).reply(
                        active != null
                                ? active.length() : 0L
                );
                break;
            case "clear":
                // Deletes every entry in logDir, including .copy files and names matching neither
                // pattern; enabled stays true and the reply is null whether or not the deletes
                // succeed.
                if (enabled) {
                    final File[] files = logDir == null
                            ? null : logDir.listFiles();
                    if (files != null) {
                        for (final File file : files) {
                            file.delete();
                        }
                    }
                }
                ((ReplyHandler) result).reply(null);
                break;
            default:
                ((ReplyHandler) result).replyNotImplemented();
        }
    }

    /**
     * Prefixes the message with fg:1 or fg:0 and enqueues a write for the control center's worker;
     * a call before init, or with a non-string or empty message, returns without effect.
     */
    public final void writeLog(final int flag, final Object message) {
        if (!enabled || !(message instanceof String)
                || ((CharSequence) message).length() == 0) return;
        final StringBuilder builder = new StringBuilder();
        final ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        // Importance at or below IMPORTANCE_FOREGROUND counts as foreground, so hello is written
        // as fg:1 hello.
        builder.append("fg:").append(processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0).append(" ");
        builder.append(message);
        final String line = builder.toString();
        final ControlCenter center = LoganBridge.controlCenter;
        if (center == null) {
            // If enabled is true but the bridge has no control center, this throws instead of
            // dropping the line.
            throw new RuntimeException("Please initialize Logan first");
        }
        final ConcurrentLinkedQueue<LogModel> queue = center.queue;
        if (TextUtils.isEmpty(line)) return;
        final LogModel model = new LogModel();
        model.action = LogModel.ACTION_WRITE;
        final WriteAction action = new WriteAction();
        action.threadName = "";
        final String threadName = Thread.currentThread().getName();
        final long threadId = Thread.currentThread().getId();
        // Thread details are taken from the caller at enqueue time.
        final boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
        action.log = line;
        action.localTime = System.currentTimeMillis();
        action.flag = flag;
        action.isMainThread = isMainThread;
        action.threadId = threadId;
        action.threadName = threadName;
        model.writeAction = action;
        // When the queue already holds maxQueue entries, the entry is dropped silently and no
        // wake-up is sent.
        if (queue.size() < center.maxQueue) {
            queue.add(model);
            // Wake the writer thread if it is idle.
            final com.dianping.logan.LoganThread worker = center.worker;
            // A worker that reports itself as working is not notified, and a null worker means no
            // thread is woken.
            if (worker != null && !worker.working) {
                // notify() requires holding sync's monitor, or it throws
                // IllegalMonitorStateException.
                synchronized (worker.sync) {
                    worker.sync.notify();
                }
            }
        }
    }

    /**
     * Returns the most recently modified file whose name matches either pattern and does not end
     * in .copy; because of >=, a tie keeps the file listed later, so of two files with equal times
     * the second listed wins.
     */
    public final File getActiveFile() {
        if (!enabled || logDir == null || !logDir.isDirectory()) return null;
        final File[] files = logDir.listFiles();
        // listFiles returns null on an I/O error, which is treated as having no active file.
        if (files == null) return null;
        File active = null;
        for (final File file : files) {
            if (file != null && file.isFile() && !file.getName().endsWith(".copy")) {
                final String name = file.getName();
                if (DATE_PATTERN.matcher(name).matches() || TIMESTAMP_PATTERN.matcher(name).matches()) {
                    if (active == null || file.lastModified() >= active.lastModified()) active = file;
                }
            }
        }
        return active;
    }
}
