package exception.handler;

import android.os.Build;

import context.HandlerKey;

import coroutines.ContextElement;
import coroutines.ExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Passes exceptions to the thread's uncaught exception pre-handler on API 26 and 27.
 *
 * @see #getPreHandler()
 */
public final class PreHandlerExceptionHandler extends ContextElement implements ExceptionHandler {
  public PreHandlerExceptionHandler() {
    super(HandlerKey.INSTANCE);
  }

  @Override
  public final void dispatchUncaughtException(Throwable exception) throws IllegalAccessException, InvocationTargetException {
    final int api = Build.VERSION.SDK_INT;
    // Only API 26 and 27; elsewhere the exception is not passed on.
    if (Build.VERSION_CODES.O <= api && api < Build.VERSION_CODES.P) {
      final Object preHandler = getPreHandler();
      final Object handler = preHandler != null
          ? ((Method) preHandler).invoke(null) : null;
      // A null or non-handler result is ignored.
      if (handler instanceof Thread.UncaughtExceptionHandler) {
        ((Thread.UncaughtExceptionHandler) handler).uncaughtException(
            Thread.currentThread(),
            exception
        );
      }
    }
  }

  // Holds this object until the lookup has run, then the found method or null.
  private volatile Object _preHandler = this;

  /**
   * Looks up the pre-handler getter once and caches the result.
   *
   * @return the getter method, or {@code null} if it is missing or not public static.
   */
  private Object getPreHandler() {
    Object h = _preHandler;
    // Concurrent first calls may each run init(); each stores an equivalent lookup result.
    return h != this ? h : (_preHandler = init());
  }

  private Method init() {
    try {
      final Method m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
      // Requiring public static lets invoke(null) run without setAccessible; anything else counts
      // as absent.
      return Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())
          ? m : null;
    } catch (Throwable ignored) {
    }
    return null;
  }
}
