// Stand-in for the fusion-auth SDK's SMS-code page handle (outside code that can't be had here).
package com.alicom.fusion.auth.smsauth;

public class AlicomFusionVerifyCodeView {
}
