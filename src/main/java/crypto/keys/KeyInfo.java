/*
 * Bundles one key's parameters, protocol status, 32-bit ID and primary and extra flags, and maps
 * the protocol status onto the three KeyStatus values when built.
 */
package crypto.keys;

import defaults.ParameterDefaults;

import params.KeyParameters;

import proto.KeyStatusProto;

public final class KeyInfo {
  public static final ParameterDefaults DEFAULT_PARAMS = new ParameterDefaults(24);

  public final KeyParameters parameters;

  public final KeyStatusProto state;

  public final KeyStatus status;

  /** 32-bit key identifier. */
  public final int keyId;

  public final boolean primary;

  public final boolean extra;

  public final ParameterDefaults cachedDefault;

  public KeyInfo(KeyParameters parameters, KeyStatusProto state, int keyId, boolean primary, boolean extra) {
    this.parameters = parameters;
    this.state = state;
    // Ordinal 1 is the enabled state, ordinal 3 the destroyed one.
    switch (state.ordinal()) {
      case 1:
        status = KeyStatus.ENABLED;
        break;
      case 3:
        status = KeyStatus.DESTROYED;
        break;
      // Every ordinal other than 1 or 3, for example 0 or 2, ends here and becomes DISABLED rather
      // than ENABLED.
      default:
        status = KeyStatus.DISABLED;
        break;
    }
    this.keyId = keyId;
    this.primary = primary;
    this.extra = extra;
    // Copies the static reference, so all instances share one ParameterDefaults object.
    this.cachedDefault = DEFAULT_PARAMS;
  }

  public final KeyParameters getParameters() {
    return parameters;
  }
}
