/*
 * Names a key's status with a code and a value; toString returns the value as a string when the
 * code is 0.
 */
package crypto.keys;

public final class KeyStatus {
  /**
   * All three constants use code 0, so each prints as its own name.
   */
  public static final KeyStatus ENABLED = new KeyStatus(0, "ENABLED");
  public static final KeyStatus DISABLED = new KeyStatus(0, "DISABLED");
  public static final KeyStatus DESTROYED = new KeyStatus(0, "DESTROYED");

  public final int code;
  public final Object value;

  public KeyStatus(int code, Object value) {
    this.code = code;
    this.value = value;
  }

  @Override
  public String toString() {
    switch (code) {
      case 0: // enumeration of String values
        return (String) value;
      default:
        return super.toString();
    }
  }
}
