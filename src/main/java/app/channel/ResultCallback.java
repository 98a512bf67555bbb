/*
 * Callback contract that delivers either a result object or an exception.
 */
package app.channel;

public interface ResultCallback {
    void onSuccess(Object result);
    void onError(Exception e);
}
