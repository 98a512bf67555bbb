// Stand-in for the Logan logging SDK's writer thread (outside code that can't be had here).
package com.dianping.logan;

import android.util.Log;

import core.ControlCenter;
import core.LogModel;
import core.WriteAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.LoganBridge;

/**
 * Takes the control center's queue in order. Lines are kept in memory and appended, as plain
 * text ("yyyy-MM-dd HH:mm:ss.SSS flag [thread] message"), to the day's file logPath/yyyy-MM-dd on
 * a flush, on a change of day, or when 8 KB are waiting.
 */
public class LoganThread extends Thread {
    /** The writer waits on this monitor while the queue is empty. */
    public final Object sync = new Object();
    /** False while the writer waits; a caller that queued an entry then notifies sync. */
    public volatile boolean working = true;

    private final ControlCenter center;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final StringBuilder pending = new StringBuilder();
    private String pendingDay = "";

    public LoganThread(ControlCenter center) {
        super("logan-thread");
        setDaemon(true);
        this.center = center;
    }

    @Override
    public void run() {
        while (true) {
            LogModel model = center.queue.poll();
            if (model == null) {
                synchronized (sync) {
                    working = false;
                    // Checked again under the monitor so an entry queued meanwhile is not missed.
                    if (center.queue.isEmpty()) {
                        try {
                            sync.wait();
                        } catch (InterruptedException ex) {
                            return;
                        }
                    }
                    working = true;
                }
                continue;
            }
            if (model.action == LogModel.ACTION_WRITE) {
                write(model.writeAction);
            } else if (model.action == LogModel.ACTION_FLUSH) {
                writeOut();
                if (model.flushDone != null) {
                    model.flushDone.run();
                }
            }
        }
    }

    private void write(WriteAction action) {
        String day = dayFormat.format(new Date(action.localTime));
        if (!day.equals(pendingDay)) {
            writeOut();
            pendingDay = day;
        }
        pending.append(timeFormat.format(new Date(action.localTime))).append(' ')
                .append(action.flag).append(" [").append(action.threadName)
                .append(action.isMainThread ? ":main" : "").append("] ")
                .append(action.log).append('\n');
        if (LoganBridge.consoleOutput) {
            Log.d("Logan", action.log);
        }
        if (pending.length() >= 8192) {
            writeOut();
        }
    }

    private void writeOut() {
        if (pending.length() == 0) {
            return;
        }
        File file = new File(center.config.logPath, pendingDay);
        if (file.length() < center.config.maxFileSize) {
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                // Lines go out here as plain UTF-8 text, whereas the Logan SDK compresses and
                // encrypts what it writes to its log files.
                out.write(pending.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ex) {
                Log.e("Logan", "write " + file + " failed", ex);
            }
        }
        pending.setLength(0);
    }
}
