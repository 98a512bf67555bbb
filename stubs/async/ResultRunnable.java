// Stand-in for a plugin library internal runnable; only unreachable code uses it.
package async;

public class ResultRunnable implements Runnable {
    public ResultRunnable(int kind, Object target, Object value) {}

    @Override
    public void run() {}
}
