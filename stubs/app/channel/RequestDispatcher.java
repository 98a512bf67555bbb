// Stand-in for a plugin library's internal message sender and result relay; only unreachable code uses it.
package app.channel;

import java.util.List;

public class RequestDispatcher {
    public RequestDispatcher(Object first, Object second, Object third, Object fourth, int kind) {}

    public void send(List args, Object reply) {}

    public void onSuccess(Object result) {}

    public void onError(Exception e) {}
}
