// Stand-in for an internal proxy of the fusion-auth SDK (outside code that can't be had here).
package com.alicom.fusion.auth;

import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

/** SDK internals; nothing in the app creates one, so the posted hand-over has nothing to do. */
public class FusionAuthProxy {
    public static void a(FusionAuthProxy proxy, String name, AlicomFusionAuthToken token) {
    }
}
