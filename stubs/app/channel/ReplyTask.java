// Stand-in for a plugin library internal runnable; only unreachable code uses it.
package app.channel;

public class ReplyTask implements Runnable {
    public ReplyTask(int kind, Object target) {}

    @Override
    public void run() {}
}
