// Stand-in for a Kotlin coroutines internal; only unreachable code uses it.
package coroutines;

public interface ExceptionHandler {
    void dispatchUncaughtException(Throwable exception) throws Exception;
}
