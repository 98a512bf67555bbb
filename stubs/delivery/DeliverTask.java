// Stand-in for a plugin library internal; only unreachable code uses it.
package delivery;

public class DeliverTask implements Runnable {
    public DeliverTask(int kind, Object consumer, Object value) {}

    @Override
    public void run() {}
}
