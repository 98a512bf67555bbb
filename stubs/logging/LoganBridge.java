// Stand-in for the Logan logging SDK's static entry points (outside code that can't be had here).
package logging;

import com.dianping.logan.LoganThread;

import core.ControlCenter;
import core.LogModel;

public class LoganBridge {
    public static volatile ControlCenter controlCenter;
    /** When true the writer also prints each line to logcat. */
    public static volatile boolean consoleOutput;

    /**
     * Queues a flush: the writer puts every line queued before it into the day's file, then runs
     * done on the writer thread (when not null).
     */
    public static void flush(Runnable done) {
        // An unset controlCenter gives NullPointerException here; Logan checks first and throws a
        // RuntimeException.
        ControlCenter center = controlCenter;
        LogModel model = new LogModel();
        model.action = LogModel.ACTION_FLUSH;
        model.flushDone = done;
        center.queue.add(model);
        LoganThread worker = center.worker;
        if (!worker.working) {
            synchronized (worker.sync) {
                worker.sync.notify();
            }
        }
    }
}
