// Stand-in for the Logan logging SDK's control center (outside code that can't be had here).
package core;

import com.dianping.logan.LoganThread;

import config.LogConfig;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Holds the queue of entries and the writer thread, which it starts. */
public class ControlCenter {
    public static volatile ControlCenter instance;

    public final LogConfig config;
    public final ConcurrentLinkedQueue<LogModel> queue = new ConcurrentLinkedQueue<>();
    /** Entries beyond this many waiting are dropped by the callers. */
    public final int maxQueue = 500;
    public final LoganThread worker;

    public ControlCenter(LogConfig config) {
        this.config = config;
        worker = new LoganThread(this);
        worker.start();
    }
}
