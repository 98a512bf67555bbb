// Stand-in for the Logan logging SDK's queued model (outside code that can't be had here).
package core;

/** One entry of the writer's queue: a line to write (action 1) or a flush (action 2). */
public class LogModel {
    public static final int ACTION_WRITE = 1;
    public static final int ACTION_FLUSH = 2;

    public int action;
    public WriteAction writeAction;
    /** For a flush: run on the writer thread once everything queued before it is in the file. */
    public Runnable flushDone;
}
