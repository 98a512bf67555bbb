// Stand-in for the Logan logging SDK's write action (outside code that can't be had here).
package core;

/** One log line and where it came from. */
public class WriteAction {
    public String log;
    public long localTime;
    public int flag;
    public boolean isMainThread;
    public long threadId;
    public String threadName;
}
