// Stand-in for the fusion-auth SDK's result callback (outside code that can't be had here).
package com.alicom.fusion.auth;

import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

/** What the SDK reports while it authenticates and verifies. */
public interface AlicomFusionAuthCallBack {
    String onGetPhoneNumberForVerification(String nodeName, AlicomFusionEvent event);

    /** The SDK asks for an auth token when it has none; called on the SDK's worker thread. */
    AlicomFusionAuthToken onSDKTokenUpdate();

    void onSDKTokenAuthSuccess();

    void onSDKTokenAuthFailure(AlicomFusionAuthToken token, AlicomFusionEvent event);

    void onHalfWayVerifySuccess(String fusionToken, String triggerName, AlicomFusionEvent event, HalfWayVerifyResult result);

    void onAuthEvent(AlicomFusionEvent event);

    void onVerifyInterrupt(AlicomFusionEvent event);

    void onVerifySuccess(String verifyToken, String nodeName, AlicomFusionEvent event);

    void onVerifyFailed(AlicomFusionEvent event, String nodeName);

    void onTemplateFinish(AlicomFusionEvent event);
}
