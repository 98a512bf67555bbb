/*
 * Pairs a session backend with a settable callback, initially null, and an enabled flag.
 */
package crypto.keys;

public final class SessionState {
  public final SessionBackend backend;
  public SessionCallback callback = null;
  public boolean enabled;

  public SessionState(SessionBackend backend) {
    this.backend = backend;
  }
}
